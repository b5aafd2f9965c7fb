package net.obrarix.app;

/**
 * The application as AndroidAnnotations generates it for an @EApplication: it keeps the instance
 * that the beans reach through getInstance().
 */
public class AudikoApp_ extends AudikoApp {

    private static AudikoApp instance_;

    public static AudikoApp getInstance() {
        return instance_;
    }

    @Override
    public void onCreate() {
        instance_ = this;
        super.onCreate();
    }
}

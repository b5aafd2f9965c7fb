/*
 * Starts the three replacement servers on loopback for a run of the app: the content API (8091),
 * the discovery catalogue (8092) and the music-library feed (8093).
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=Servers
 */
import catalogue.CatalogueServer;
import content.ContentServer;
import feed.TrackFeedServer;

public class Servers {
    public static void main(String[] args) throws Exception {
        System.out.println("content API on http://127.0.0.1:" + new ContentServer().start(8091));
        System.out.println("catalogue on http://127.0.0.1:" + new CatalogueServer().start(8092));
        System.out.println("music-library feed on http://127.0.0.1:" + new TrackFeedServer().start(8093));
    }
}

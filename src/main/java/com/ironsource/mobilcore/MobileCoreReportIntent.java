/*
 * Builds an Intent aimed at the MobileCoreReport service that carries one report. The constructor
 * stores the report type, device identifier and advertiser id, and chained setters that return
 * this add flow, result, component/event/action, exception text and offers as string extras.
 * Free-form key/value data collects in two JSONObjects that become extras only inside send(), so
 * every put call must come before send(). send() then starts the service with this intent as the
 * request. Setters that write the same extra key overwrite each other, so the last call wins.
 */
package com.ironsource.mobilcore;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileCoreReportIntent extends Intent {

    private Context context;
    /**
     * Filled by putParam, putParams and putParamArray, and sent as the additional-params extra
     * only if it holds at least one key when send() runs.
     */
    private JSONObject params;
    /**
     * Filled by putFlatLong and putFlatString, and sent under its own flat-params extra with the
     * same non-empty rule.
     */
    private JSONObject flatParams;

    public MobileCoreReportIntent(Context context, ReportEnums.ReportType reportType) {
        super(context, MobileCoreReport.class);
        this.context = context;

        params = new JSONObject();
        flatParams = new JSONObject();

        ServiceConfig.ServiceType.SERVICE_TYPE_REPORT.putInto("extra_service_type", this);
        // The enum ordinal is sent, so reordering ReportType constants changes the number a
        // receiver sees for a given type.
        putExtra("s#ge1%dp1%dys#gT1%dt1%dr1%do1%dps#ge1%dr", reportType.ordinal());
        putExtra("1%dns#ge1%dk1%do1%dt", DeviceIdentity.getIdentifier(context));
        // The advertiser id is read once, when the intent is built; later changes do not reach
        // this report.
        String advertiserId = AdvertiserInfo.getInstance(context).getAdvertiserId();
        putExtra("s#gds#gis#g_s#ge1%du1%dqs#gi1%dn1%dus#g_s#ga1%dr1%dt1%dxs#ge", advertiserId);
    }

    public MobileCoreReportIntent setFlow(String flowName, String flowType) {
        putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_flow", flowName);
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_flow_type", flowType);
        return this;
    }

    /**
     * Sends the enum's getValue() string, where the String overload below sends its argument as
     * is; both write the same key, so the later call replaces the earlier one.
     */
    public MobileCoreReportIntent setResult(ReportEnums.Result result) {
        putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result", result.getValue());
        return this;
    }

    public MobileCoreReportIntent setResult(String result) {
        putExtra("com.ironsource.mobilecore.MobileCoreReport_extra_result", result);
        return this;
    }

    /**
     * Component and event are written first through setComponentEvent, so setAction always sets
     * all three extras together.
     */
    public MobileCoreReportIntent setAction(String component, String event, String action) {
        setComponentEvent(component, event);
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_action", action);
        return this;
    }

    public MobileCoreReportIntent setComponentEvent(String component, String event) {
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_component", component);
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_event", event);
        return this;
    }

    /**
     * setException, its message overload and setExceptionMessage all share one key, so only the
     * last of them is delivered.
     */
    public MobileCoreReportIntent setException(Exception ex) {
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex",
                ExceptionFormatter.format(ex, getCallerInfo()));
        return this;
    }

    /**
     * The message is appended after a " ### " separator, the same separator getCallerInfo uses
     * between its fields.
     */
    public MobileCoreReportIntent setException(Exception ex, String message) {
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex",
                ExceptionFormatter.format(ex, getCallerInfo()) + " ### " + message);
        return this;
    }

    /**
     * Carries caller location and message only, with no formatted exception.
     */
    public MobileCoreReportIntent setExceptionMessage(String message) {
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_ex",
                getCallerInfo() + " ### " + message);
        return this;
    }

    /**
     * Walks the current thread's stack from the innermost frame and returns the first frame whose
     * class is in this class's package but is not this class, formatted as class, method and line
     * joined by " ### ".
     */
    private String getCallerInfo() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Fallback when no frame matches: the bare class name at index 1, with no method or line.
        String callerInfo = stackTrace[1].getClassName();
        StackTraceElement ste = null;
        try {
            for (StackTraceElement s : stackTrace) {
                String className = s.getClassName();
                if (className != null) {
                    // The contains test also matches subpackages, so a caller in a discovery
                    // subpackage counts; skipping this class's own name steps past the setter
                    // frames.
                    if (className.contains(getClass().getPackage().getName())
                            && !className.equals(getClass().getName())) {
                        ste = s;
                        callerInfo = "class: " + ste.getClassName() + " ### method: "
                                + ste.getMethodName() + " ### line: "
                                + ste.getLineNumber();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }

        return callerInfo;
    }

    /**
     * A null offer changes nothing; otherwise the offer is wrapped in a one-element array.
     */
    public MobileCoreReportIntent addOffer(JSONObject offer) {
        if (offer != null) {
            JSONArray offers = new JSONArray();
            offers.put(offer);
            // Goes through setOffers, so it replaces any offers extra set earlier rather than
            // adding to it.
            setOffers(offers);
        }
        return this;
    }

    public MobileCoreReportIntent setOffers(JSONArray offers) {
        setOffersString(JsonUtils.arrayToString(offers));
        return this;
    }

    public MobileCoreReportIntent setOffersString(String offers) {
        putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_offers", offers);
        return this;
    }

    public MobileCoreReportIntent putFlatLong(String key, long value) {
        try {
            flatParams.put(key, value);
        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * A null value is dropped, so the key stays absent instead of being stored as null.
     */
    public MobileCoreReportIntent putFlatString(String key, String value) {
        try {
            if (value != null) {
                flatParams.put(key, value);
            }
        } catch (JSONException e) {
        }

        return this;
    }

    public MobileCoreReportIntent putParam(String key, String value) {
        try {
            if (value != null) {
                params.put(key, value);
            }
        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * Null pairs are skipped, and a JSONException on one pair is printed while the loop goes on
     * with the remaining pairs.
     */
    public MobileCoreReportIntent putParams(ParamUtils.ParamPair[] paramPairs) {
        for (ParamUtils.ParamPair paramPair : paramPairs) {
            try {
                if (paramPair != null) {
                    params.put(paramPair.key, paramPair.value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return this;
    }

    public MobileCoreReportIntent putParam(String key, boolean value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
        }

        return this;
    }

    public MobileCoreReportIntent putParamArray(String key, String[] value) {
        try {
            // The strings become one JSON array under key, e.g. {"a","b"} gives ["a","b"].
            JSONArray array = new JSONArray(Arrays.asList(value));
            params.put(key, array);
        } catch (JSONException e) {
        }

        return this;
    }

    /**
     * Serializes both JSON objects at this moment; values put after send() are not part of the
     * intent already handed to the service.
     */
    public void send() {
        if (params.length() > 0) {
            putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_additional_params",
                    params.toString());
        }

        if (flatParams.length() > 0) {
            putExtra("com.ironsource.mobilcore.MobileCoreReport_extra_flat_additional_params",
                    flatParams.toString());
        }

        // The intent's own component (the report service class set in the constructor) selects the
        // service that handles the report.
        this.context.startService(this);
    }
}

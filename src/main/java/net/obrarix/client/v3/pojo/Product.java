/*
 * Holds one product entry bound by Gson to the JSON keys sku, type, priority, slots and
 * experiment, read back through getters only. When a numeric key is absent, priority or slots
 * stays at zero.
 */
package net.obrarix.client.v3.pojo;

import com.google.gson.annotations.SerializedName;

public final class Product {

    @SerializedName("sku")
    String sku;

    @SerializedName("type")
    String type;

    @SerializedName("priority")
    int priority;

    @SerializedName("slots")
    int slots;

    @SerializedName("experiment")
    String experiment;

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getSlots() {
        return slots;
    }

    public String getExperiment() {
        return experiment;
    }
}

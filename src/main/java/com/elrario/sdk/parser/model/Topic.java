package com.elrario.sdk.parser.model;

import java.io.Serializable;

/**
 * One topic of a broadcast: its name and the time it is on.
 */
public class Topic implements Serializable {
    private String name;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return name + " " + time;
    }
}

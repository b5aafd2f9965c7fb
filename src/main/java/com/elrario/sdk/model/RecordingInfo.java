package com.elrario.sdk.model;

/**
 * The device's conditions while a session listens, as NetworkStatusCollector reads them.
 */
public final class RecordingInfo {
    public boolean isPlaying;
    public boolean isRecording;
    public boolean isMatched;
    public float volume;
    public int bufferSize;
    private String name = "";
    private String description = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

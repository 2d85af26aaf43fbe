package com.zenlanor.platformsdk.http;

/**
 * Interface for escaping values to be included in JSON documents.
 */
public interface JsonValueInterface {

    /**
     * Returns this value escaped for use in a serialized JSON document.
     */
    public byte[] getEscapedJsonValue();
}

package com.beltenor.app42.paas.sdk.android;

/**
 * Outcome of a parsed server response: success, error details, the raw document and whether the
 * server reported it as not modified.
 */
public class App42Response {
    private boolean success;
    private boolean notModified;
    private String errorMessage;
    private int errorCode;
    private String jsonDocument;
    private String lastModified;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setNotModified(boolean notModified) {
        this.notModified = notModified;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setJsonDocument(String jsonDocument) {
        this.jsonDocument = jsonDocument;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }
}

/*
 * Holder of one message; each field defaults to an empty string.
 */
package model;

/**
 * A chat message.
 */
public class VodItem {

    public String id = "";
    public String senderMsisdn = "";
    public String text = "";
    public String userImage = "";
}

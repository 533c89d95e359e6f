/*
 * Holds one receipt entry built by CheckParser.parseChecks. Every entry from one reply shares the
 * same id; per-post entries carry their postNumber, and the single general entry has general set
 * and an empty postNumber.
 */
package ru.talnelia.api.model;

public class CheckItem {
    /**
     * Stays false unless set; in CheckParser only the generalCheck entry sets it to true.
     */
    private boolean general;
    private String postNumber;
    private String id;
    private String pdfUrl;
    private String sendmailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(String postNumber) {
        this.postNumber = postNumber;
    }

    public String getSendmailUrl() {
        return sendmailUrl;
    }

    public void setSendmailUrl(String sendmailUrl) {
        this.sendmailUrl = sendmailUrl;
    }

    public boolean isGeneral() {
        return general;
    }
}

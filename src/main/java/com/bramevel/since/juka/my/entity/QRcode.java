/*
 * The JSON object encoded in a ticket's QR code. The scanner checks source first and then reads
 * content as the Ticket; either field may be null after a partial parse.
 */
package com.bramevel.since.juka.my.entity;

/**
 * 二维码内容：{"content":Ticket,"source":"juka"}，Gson序列化。
 */
public class QRcode {

    private Ticket content;
    private String source;

    public Ticket getContent() {
        return content;
    }

    public void setContent(Ticket content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return "QRcode{" +
                "content=" + content +
                ", source='" + source + '\'' +
                '}';
    }
}

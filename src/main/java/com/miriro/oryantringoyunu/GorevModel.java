/*
 * Immutable holder for one task parsed from the server: its id, the question text, the konum text
 * shown as the hint, and the kareKod a QR scan must match.
 */
package com.miriro.oryantringoyunu;

public class GorevModel {
    private final String id;
    private final String soru;
    private final String konum;
    private final String kareKod;

    public GorevModel(String id, String soru, String konum, String kareKod) {
        this.id = id;
        this.soru = soru;
        this.konum = konum;
        this.kareKod = kareKod;
    }

    public String getId() { return id; }
    public String getSoru() { return soru; }
    public String getKonum() { return konum; }
    public String getKareKod() { return kareKod; }
}

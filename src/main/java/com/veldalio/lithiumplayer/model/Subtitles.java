/*
 * Holds one subtitle search result, which the search code fills through setters. sources decides
 * how link_sub is used. For "Subscene" it links to a page that must first be resolved to a direct
 * file link. For any other source it is downloaded as it stands.
 */
package com.veldalio.lithiumplayer.model;

/**
 * One subtitle found by a search: its name, the link to its file, encoding, source and language.
 */
public class Subtitles {
    private String name;
    private String link_sub;
    private String encoding;
    private String sources;
    private String countryName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink_sub() {
        return link_sub;
    }

    public void setLink_sub(String link_sub) {
        this.link_sub = link_sub;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getSources() {
        return sources;
    }

    public void setSources(String sources) {
        this.sources = sources;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}

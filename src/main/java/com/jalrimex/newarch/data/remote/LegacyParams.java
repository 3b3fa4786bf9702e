/*
 * Collects the parts of one request: a fixed url, ordered query and form-body maps, file parts,
 * optional raw body text and a multipart flag. Callers fill it through the add and set methods and
 * read it back through the getters, which return the live collections rather than copies.
 * LinkedHashMap keeps parameters in insertion order, and adding a name again replaces its value
 * but keeps its first position.
 */
package com.jalrimex.newarch.data.remote;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Simple parameter container: collects url + query string parameters + optional body content
 * + optional file parts.
 */
public final class LegacyParams {
    public final String url;
    public final LinkedHashMap<String, String> query = new LinkedHashMap<>();
    public final LinkedHashMap<String, String> body = new LinkedHashMap<>();
    public final ArrayList<FilePart> files = new ArrayList<>();
    /**
     * Stays null until setBodyContent is called; isMultipart likewise stays false until
     * setMultipart(true).
     */
    public String bodyContent;
    public boolean isMultipart;

    public LegacyParams(@NotNull String url) {

        this.url = url;
    }

    @NotNull
    public final String getUrl() {
        return this.url;
    }

    @NotNull
    public final LinkedHashMap<String, String> getQuery$app_huaweiRelease() {
        return this.query;
    }

    @NotNull
    public final LinkedHashMap<String, String> getBody$app_huaweiRelease() {
        return this.body;
    }

    @Nullable
    public final String getBodyContent$app_huaweiRelease() {
        return this.bodyContent;
    }

    public final boolean isMultipart$app_huaweiRelease() {
        return this.isMultipart;
    }

    @NotNull
    public final ArrayList<FilePart> getFiles$app_huaweiRelease() {
        return this.files;
    }

    public final void addQueryStringParameter(@NotNull String name, @Nullable Object value) {
        // A null value, or a toString() that returns null, is stored as an empty string, so the
        // map never holds null; for example, value 2 stores "2" and null stores "".
        String text = value != null ? value.toString() : null;
        this.query.put(name, text == null ? "" : text);
    }

    public final void addBodyParameter(@NotNull String name, @Nullable Object value) {
        String text = value != null ? value.toString() : null;
        this.body.put(name, text == null ? "" : text);
    }

    /**
     * This file overload leaves body untouched and appends a FilePart, so one name may occur
     * several times, unlike the map-based parameters.
     */
    public final void addBodyParameter(@NotNull String name, @NotNull File value, @NotNull String mime) {

        this.files.add(new FilePart(name, value, mime));
    }

    public final void setBodyContent(@NotNull String value) {

        this.bodyContent = value;
    }

    public final void setMultipart(boolean value) {
        this.isMultipart = value;
    }

    public static final class FilePart {
        @NotNull
        public final String name;
        @NotNull
        public final File file;
        @NotNull
        public final String mime;

        public FilePart(@NotNull String name, @NotNull File file, @NotNull String mime) {

            this.name = name;
            this.file = file;
            this.mime = mime;
        }

        @NotNull
        public final File getFile() {
            return this.file;
        }

        @NotNull
        public final String getMime() {
            return this.mime;
        }

        @NotNull
        public final String getName() {
            return this.name;
        }
    }
}

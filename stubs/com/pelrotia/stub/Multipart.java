package com.pelrotia.stub;

import java.nio.charset.StandardCharsets;

/** Reads a multipart/form-data body into a stub request's fields and files. */
class Multipart {

    static void parse(byte[] body, String contentType, StubServer.Request into) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                into.files.put(name.group(1), bytes);
            } else {
                into.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}

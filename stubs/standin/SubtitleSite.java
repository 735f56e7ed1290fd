/*
 * The subtitle sites and the upload service in StandInServer (they can't be had here): they answer
 * from the .srt files in subtitles/<Language>/ of the server's folder (English/Big.Buck.Bunny.srt).
 * A file matches a title when it holds every word of it, an id when it holds "tt<id>", a season
 * and episode when it holds SxxEyy.
 *   GET  /search/<segment>/...     the search API: segments imdbid-, query-, season-, episode-,
 *                                  sublanguageid- (ISO 639-2); JSON rows
 *   POST /subtitles/searchbytitle  the search page (form field query): a title link
 *   GET  /subtitles/<title>/<language>          the title's page: a row a file
 *   GET  /subtitles/<title>/<language>/<file>   a file's page, with its download button
 *   GET  /download/<language>/<file>.zip        the file, zipped
 *   POST /file/upload              multipart form: each part is stored in uploads/<n>/
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SubtitleSite {
    /** The bibliographic ISO 639-2 codes that the app sends, each before Java's terminology code. */
    private static final String[][] BIBLIOGRAPHIC = {{"alb", "sqi"}, {"arm", "hye"}, {"baq", "eus"}, {"bur", "mya"},
            {"chi", "zho"}, {"cze", "ces"}, {"dut", "nld"}, {"fre", "fra"}, {"geo", "kat"}, {"ger", "deu"},
            {"ice", "isl"}, {"may", "msa"}, {"per", "fas"}, {"rum", "ron"}, {"scc", "srp"}, {"slo", "slk"}};
    private final File folder;
    private int uploads;

    SubtitleSite(File folder) {
        this.folder = folder;
    }

    /** The answer to a request of the sites, or null when it is not theirs. */
    byte[] answer(String method, String path, String contentType, byte[] body, String base) throws IOException {
        String[] parts = path.substring(1).split("/");
        if (method.equals("GET") && parts[0].equals("search")) {
            return search(parts, base);
        }
        if (method.equals("POST") && path.equals("/subtitles/searchbytitle")) {
            String query = form(new String(body, "UTF-8"), "query");
            String slug = words(query).isEmpty() || find(null, query, "").isEmpty() ? null : String.join("-", words(query));
            return html(slug == null ? "" : "<div class=\"search-result\"><div class=\"title\"><a href=\"/subtitles/" + slug
                    + "\">" + query + "</a></div></div>");
        }
        if (method.equals("GET") && parts[0].equals("subtitles") && parts.length == 3) {
            StringBuilder rows = new StringBuilder();
            for (File srt : find(language(parts[2]), parts[1].replace('-', ' '), "")) {
                String name = srt.getName().replaceAll("\\.srt$", "");
                rows.append("<tr><td class=\"a1\"><a href=\"/subtitles/").append(parts[1]).append('/').append(parts[2]).append('/')
                        .append(URLEncoder.encode(name, "UTF-8")).append("\"><span>").append(name).append("</span></a></td></tr>");
            }
            return html("<table>" + rows + "</table>");
        }
        if (method.equals("GET") && parts[0].equals("subtitles") && parts.length == 4) {
            return html("<a id=\"downloadButton\" href=\"/download/" + parts[2] + "/" + parts[3] + ".zip\">Download</a>");
        }
        if (method.equals("GET") && parts[0].equals("download") && parts.length == 3) {
            File language = language(parts[1]);
            File srt = new File(language, URLDecoder.decode(parts[2], "UTF-8").replaceAll("\\.zip$", "") + ".srt");
            return srt.isFile() ? zip(srt) : null;
        }
        if (method.equals("POST") && path.equals("/file/upload")) {
            store(contentType, body);
            return "{\"status\":\"ok\"}".getBytes("UTF-8");
        }
        return null;
    }

    private byte[] search(String[] segments, String base) throws IOException {
        String query = "";
        String code = "";
        String episode = "";
        String season = "";
        for (int i = 1; i < segments.length; i++) {
            String segment = URLDecoder.decode(segments[i], "UTF-8");
            String value = segment.substring(segment.indexOf('-') + 1);
            if (segment.startsWith("query-")) query = value;
            if (segment.startsWith("imdbid-")) query = "tt" + value;
            if (segment.startsWith("sublanguageid-")) code = value;
            if (segment.startsWith("season-")) season = value;
            if (segment.startsWith("episode-")) episode = value;
        }
        String show = season.isEmpty() ? "" : String.format(Locale.US, "s%02de%02d", Integer.parseInt(season), Integer.parseInt(episode));
        JsonArray rows = new JsonArray();
        for (File srt : find(languageOfCode(code), query, show)) {
            String name = srt.getName().replaceAll("\\.srt$", "");
            JsonObject row = new JsonObject();
            row.addProperty("SubFileName", srt.getName());
            row.addProperty("ZipDownloadLink", base + "/download/" + srt.getParentFile().getName() + "/" + URLEncoder.encode(name, "UTF-8") + ".zip");
            row.addProperty("SubEncoding", "UTF-8");
            row.addProperty("LanguageName", srt.getParentFile().getName());
            rows.add(row);
        }
        return rows.toString().getBytes("UTF-8");
    }

    /** The .srt files of a language (all languages when null) that hold the words and episode. */
    private List<File> find(File language, String text, String episode) {
        List<File> found = new ArrayList<>();
        File[] languages = language != null ? new File[]{language} : new File(folder, "subtitles").listFiles();
        for (File dir : languages == null ? new File[0] : languages) {
            File[] files = dir.listFiles();
            for (File srt : files == null ? new File[0] : files) {
                String name = srt.getName().toLowerCase(Locale.US);
                if (name.endsWith(".srt") && words(name).containsAll(words(text)) && name.contains(episode)) {
                    found.add(srt);
                }
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.US).split("[^a-z0-9]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private File language(String name) {
        File[] languages = new File(folder, "subtitles").listFiles();
        for (File dir : languages == null ? new File[0] : languages) {
            if (dir.getName().equalsIgnoreCase(name)) {
                return dir;
            }
        }
        return new File(folder, "subtitles/" + name);
    }

    /** The language folder of an ISO 639-2 code ("eng" is English, "ger" and "deu" German). */
    private File languageOfCode(String code) {
        for (String[] pair : BIBLIOGRAPHIC) {
            code = pair[0].equals(code) ? pair[1] : code;
        }
        for (String iso : Locale.getISOLanguages()) {
            Locale locale = new Locale(iso);
            if (locale.getISO3Language().equals(code)) {
                return language(locale.getDisplayLanguage(Locale.ENGLISH));
            }
        }
        return language(code);
    }

    private static String form(String body, String field) throws IOException {
        for (String pair : body.split("&")) {
            if (pair.startsWith(field + "=")) {
                return URLDecoder.decode(pair.substring(field.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static byte[] html(String content) throws IOException {
        return ("<html><body>" + content + "</body></html>").getBytes("UTF-8");
    }

    private static byte[] zip(File srt) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(srt.getName()));
        zip.write(Files.readAllBytes(srt.toPath()));
        zip.close();
        return bytes.toByteArray();
    }

    /** Stores each part of a multipart form as a file named after the part (and its file name). */
    private synchronized void store(String contentType, byte[] body) throws IOException {
        File dir = new File(folder, "uploads/" + (++uploads));
        dir.mkdirs();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, "ISO-8859-1");
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (split < 0 || !name.find()) {
                continue;
            }
            String file = name.group(1) + (name.group(3) != null ? "-" + name.group(3) : "");
            String content = part.substring(split + 4, part.length() - 2);
            Files.write(new File(dir, file).toPath(), content.getBytes("ISO-8859-1"));
        }
    }
}

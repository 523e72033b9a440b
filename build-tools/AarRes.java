/*
 * Two build steps share the directory of unpacked libraries, and main picks one by its first
 * argument. prepare runs two passes over each library's res tree: the first collects macro values
 * and the second copies or rewrites each file into OUT_DIR. frameworkExt then reads android-all's
 * R classes through reflection and compiles the missing entries with the aapt binary found on
 * PATH. r-classes indexes the app's R.txt and then writes one R source per library package. A
 * .done marker, an existing apk, or an aapt-marked R.java makes a step skip its work, so stale
 * output goes away only when those files are deleted.
 */
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build helper for Debian's aapt (v1), run by the pom (antrun) with `java build-tools/AarRes.java`.
 *
 * prepare AAR_DIR OUT_DIR ANDROID_ALL_JAR FRAMEWORK_RES_APK EXT_DIR
 *   Copies each unzipped AAR's res/ to OUT_DIR/<name>/, rewriting aapt2-only syntax into the aapt v1 form of the
 *   same resources (id items, android: attrs in styleables, forward @id/ references, macros, fraction dimens), and
 *   builds EXT_DIR/framework-ext.apk (once): the public attrs and colours of android-all's android.R that the API-29
 *   framework-res.apk lacks, under their real ids, as a second -I for aapt.
 *
 * r-classes APP_R_TXT AAR_DIR GEN_DIR
 *   Writes one R.java per library package (AndroidManifest package of each AAR with an R.txt): the entries of the
 *   library's R.txt with the values aapt gave the app (APP_R_TXT), as the Android Gradle plugin does.
 */
public class AarRes {

    /**
     * The prepare mode reads args[1] to args[5] and r-classes reads args[1] to args[3]; if
     * arguments are missing, Path.of gets an out-of-range index and the run fails before any work
     * is done.
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "prepare" -> {
                prepare(Path.of(args[1]), Path.of(args[2]));
                frameworkExt(Path.of(args[3]), Path.of(args[4]), Path.of(args[5]));
            }
            case "r-classes" -> rClasses(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            default -> throw new IllegalArgumentException("unknown command " + args[0]);
        }
    }

    // ---------------------------------------------------------------- prepare

    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * The match runs up to the first '>', so it covers both self-closing and opening attr tags;
     * the attribute order inside the tag does not matter.
     */
    private static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*>");
    /**
     * The leading whitespace is part of the match, so `<attr name="android:textColor"
     * format="color"/>` becomes `<attr name="android:textColor"/>` with no doubled space.
     */
    private static final Pattern FORMAT_ATTR = Pattern.compile("\\s+format=\"[^\"]*\"");
    /**
     * The body may not contain '<', so a macro whose value has markup is neither collected nor
     * removed; group 2 is trimmed later when it is stored.
     */
    private static final Pattern MACRO_DEF = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");
    private static final Pattern MACRO_USE = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Only dimens whose text ends in '%' match, so `<dimen name="w">50%</dimen>` becomes `<item
     * type="dimen" format="fraction" name="w">50%</item>`, while `<dimen name="h">4dp</dimen>`
     * stays as it is.
     */
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");

    /**
     * Libraries are handled one at a time in sorted order, and each one gets its own macro table,
     * so a macro from one library is never substituted into another.
     */
    static void prepare(Path aarDir, Path outDir) throws IOException {
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Entries without a res directory, such as plain files or code-only libraries, are
            // skipped.
            aars = s.filter(p -> Files.isDirectory(p.resolve("res"))).sorted().toList();
        }
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            Path out = outDir.resolve(aar.getFileName().toString());
            if (Files.exists(out.resolve(".done"))) continue; // rewritten by an earlier build (mvn clean redoes it)
            // An output folder without a marker is left from an interrupted run, so it is wiped;
            // this also keeps the Files.copy below from hitting an existing target.
            deleteTree(out);
            List<Path> files;
            try (Stream<Path> s = Files.walk(res)) {
                files = s.filter(Files::isRegularFile).toList();
            }
            // All values files are scanned before any file is written, so a layout can use a macro
            // that is defined in a file walked later. If a name is defined twice, the definition
            // walked last wins.
            Map<String, String> macros = new HashMap<>();
            for (Path f : files) {
                if (isValues(res, f)) {
                    Matcher m = MACRO_DEF.matcher(read(f));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
            }
            for (Path f : files) {
                // The path relative to res is re-rooted under the library's output folder, so
                // values-v21/values.xml lands in OUT_DIR/<name>/values-v21/values.xml.
                Path target = out.resolve(res.relativize(f).toString());
                Files.createDirectories(target.getParent());
                // Files that are not XML, such as images and fonts, are copied unchanged.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, target);
                    continue;
                }
                String text = read(f);
                if (isValues(res, f)) {
                    // Both `<id name="x"/>` and `<id name="x"></id>` become `<item type="id"
                    // name="x"/>`; an id tag with other attributes or body text does not match.
                    text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // format is stripped only from attrs whose name starts with android:, so the
                    // library's own attrs keep their formats.
                    text = replace(ATTR_TAG, text, tag -> tag.contains("name=\"android:")
                            ? FORMAT_ATTR.matcher(tag).replaceAll("") : tag);
                    // Definitions are dropped only after the first pass has collected them; their
                    // bodies are not expanded in place.
                    text = MACRO_DEF.matcher(text).replaceAll("");
                    // Runs after the macro removal, so a fraction dimen inside a removed macro
                    // body is never rewritten.
                    text = FRACTION_DIMEN.matcher(text).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                } else {
                    // Only outside values folders. Every `="@id/` value becomes `="@+id/`, so an
                    // id that is referenced before it is declared gets created; values already
                    // written as @+id/ do not match.
                    text = text.replace("=\"@id/", "=\"@+id/");
                }
                // Applies to every XML file, including values ones. An unknown macro throws
                // IllegalStateException and stops the build, leaving this library without its
                // marker.
                text = replace(MACRO_USE, text, use -> resolveMacro(macros, use.substring("@macro/".length()), 0));
                Files.writeString(target, text, StandardCharsets.UTF_8);
            }
            // The marker is written only after every file of the library has been written, so a
            // failure partway through makes the next run start this library again.
            Files.writeString(out.resolve(".done"), "");
        }
    }

    private static String resolveMacro(Map<String, String> macros, String name, int depth) {
        String value = macros.get(name);
        // An unknown name and a chain of more than ten hops (for example the cycle a to b to a)
        // raise the same error.
        if (value == null || depth > 10) throw new IllegalStateException("unresolved macro " + name);
        Matcher m = MACRO_USE.matcher(value);
        return m.matches() ? resolveMacro(macros, m.group(1), depth + 1) : value;
    }

    private static boolean isValues(Path res, Path f) {
        // Tests only the first folder under res, so values, values-v21 and values-night all count,
        // while layout and xml do not.
        return res.relativize(f).getName(0).toString().startsWith("values");
    }

    /**
     * Works like replaceAll with a function. quoteReplacement makes a '$' or '\' in the computed
     * text stay literal instead of being read as a group reference or an escape.
     */
    private static String replace(Pattern p, String text, java.util.function.UnaryOperator<String> f) {
        Matcher m = p.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m.group())));
        m.appendTail(sb);
        return sb.toString();
    }

    // ---------------------------------------------------------------- framework-ext.apk

    static void frameworkExt(Path androidAll, Path frameworkRes, Path extDir) throws Exception {
        // An existing apk ends the step at once, so a change to android-all or framework-res only
        // takes effect after the apk is deleted.
        Path apk = extDir.resolve("framework-ext.apk");
        if (Files.exists(apk)) return;
        Set<String> known = new HashSet<>();
        // Merging stderr into stdout and reading everything before waitFor keeps aapt from
        // blocking on a second, unread pipe.
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString())
                .redirectErrorStream(true).start();
        // A line of the form `spec resource 0x… android:attr/foo` adds the key attr/foo; lines in
        // other forms are ignored.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\w+)");
        for (String line : new String(dump.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) known.add(m.group(1) + "/" + m.group(2));
        }
        // An empty set also counts as a failure, because a dump that lists no specs would
        // otherwise make every android.R field look new.
        if (dump.waitFor() != 0 || known.isEmpty()) throw new IllegalStateException("aapt dump of " + frameworkRes + " failed");
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder defs = new StringBuilder("<resources>\n");
        int count = 0;
        // With a null parent, android.R resolves only from the android-all jar and not from this
        // tool's own class path; try-with-resources closes the jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : new String[]{"attr", "color"}) {
                // Initialization is requested so that the static field values can be read with
                // getInt(null).
                Class<?> c = Class.forName("android.R$" + type, true, loader);
                for (Field field : c.getFields()) {
                    // Only static int fields are taken; any other field type is skipped.
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
                    if (known.contains(type + "/" + field.getName())) continue;
                    // flagged (not yet final) APIs live in other type blocks: only the regular ones are taken
                    if (((field.getInt(null) >> 16) & 0xff) != (type.equals("attr") ? 0x01 : 0x06)) continue;
                    // %08x pads the id to eight hex digits, which pins each name to the id that
                    // android.R gives it.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, field.getName(), field.getInt(null)));
                    // An attr is declared with no format and a colour gets a fixed opaque black;
                    // the public.xml entry carries the id.
                    defs.append(type.equals("attr")
                            ? "  <attr name=\"" + field.getName() + "\"/>\n"
                            : "  <color name=\"" + field.getName() + "\">#ff000000</color>\n");
                    count++;
                }
            }
        }
        Path src = extDir.resolve("src");
        // The source tree is rebuilt from scratch each time the apk is missing, so leftovers from
        // an earlier attempt never reach aapt.
        deleteTree(src);
        Files.createDirectories(src.resolve("res/values"));
        Files.writeString(src.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(src.resolve("res/values/values.xml"), defs + "</resources>\n");
        // Package android together with aapt's -x flag makes aapt produce non-application ids, so
        // the public ids listed above can be kept.
        Files.writeString(src.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // inheritIO sends aapt's messages straight to the build log; only the exit code is
        // checked.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-x", "-M", src.resolve("AndroidManifest.xml").toString(),
                "-S", src.resolve("res").toString(), "-F", apk.toString()).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed on framework-ext");
        System.out.println("framework-ext.apk: " + count + " public attrs/colours from android-all");
    }

    // ---------------------------------------------------------------- r-classes

    private static final Pattern R_LINE = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");
    /**
     * The first package attribute anywhere in the manifest text is taken.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Builds a map from "type name" to the app's value, collects each library package's keys, and
     * then writes a class for every package with a key the app knows.
     */
    static void rClasses(Path appRTxt, Path aarDir, Path genDir) throws IOException {
        // R_LINE turns `int string title 0x7f0f0001` into key "string title" and value "int
        // 0x7f0f0001"; styleable arrays keep int[] and their brace list, and lines that do not
        // match are ignored.
        Map<String, String> app = new HashMap<>();       // "type name" -> "int|int[] value"
        for (String line : Files.readAllLines(appRTxt)) {
            Matcher m = R_LINE.matcher(line);
            if (m.matches()) app.put(m.group(2) + " " + m.group(3), m.group(1) + " " + m.group(4));
        }
        // TreeMap and TreeSet keep packages and entries sorted, so the output is the same from run
        // to run; libraries that share a package are merged and duplicate keys are dropped.
        Map<String, Set<String>> byPackage = new TreeMap<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> Files.isRegularFile(p.resolve("R.txt"))).sorted().toList();
        }
        for (Path aar : aars) {
            Matcher pm = PACKAGE.matcher(read(aar.resolve("AndroidManifest.xml")));
            // A library whose manifest has no package attribute is skipped without an R class.
            if (!pm.find()) continue;
            Set<String> entries = byPackage.computeIfAbsent(pm.group(1), k -> new java.util.TreeSet<>());
            for (String line : Files.readAllLines(aar.resolve("R.txt"))) {
                Matcher m = R_LINE.matcher(line);
                if (m.matches()) entries.add(m.group(2) + " " + m.group(3));
            }
        }
        int missing = 0;
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            // Types keep the order in which they are first seen, which is alphabetical because the
            // keys arrive sorted by type.
            Map<String, List<String>> types = new LinkedHashMap<>();
            for (String key : e.getValue()) {
                String v = app.get(key);
                // Keys the app's R.txt lacks are left out of the class and only counted.
                if (v == null) { missing++; continue; }
                String[] tn = key.split(" ");
                String[] kv = v.split(" ", 2);
                // The outer braces and the spaces next to them are removed and put back as "{ "
                // and " }", so `{0x1,0x2}` becomes `{ 0x1,0x2 }`, a valid array initializer.
                String value = kv[0].equals("int[]") ? "{ " + kv[1].replaceAll("^\\{\\s*|\\s*}$", "") + " }" : kv[1];
                types.computeIfAbsent(tn[0], k -> new ArrayList<>())
                        .add("    public static final " + kv[0] + " " + tn[1] + " = " + value + ";\n");
            }
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n  private R() {}\n");
            types.forEach((type, fields) -> {
                sb.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n");
                fields.forEach(sb::append);
                sb.append("  }\n");
            });
            sb.append("}\n");
            // Package a.b.c maps to GEN_DIR/a/b/c/R.java.
            Path out = genDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            // Any other existing file at that path is overwritten.
            if (Files.exists(out) && read(out).contains("AUTO-GENERATED FILE")) continue; // the app's own R from aapt
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
        // Missing entries only produce a message; the step still succeeds.
        if (missing > 0) System.out.println("r-classes: " + missing + " library R.txt entries not in the app's R.txt (skipped)");
    }

    // ---------------------------------------------------------------- files

    private static String read(Path p) {
        // IOException is rethrown unchecked, so the helper has no throws clause and a read failure
        // ends the run.
        try {
            return Files.readString(p, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A path that does not exist is a no-op. Sorting in reverse puts each child before its parent
     * directory, so every directory is already empty when it is deleted.
     */
    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(java.util.Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}

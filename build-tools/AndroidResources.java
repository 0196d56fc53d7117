// Build step (JDK only): puts the AARs' classes into target/classes and runs Debian's aapt over the
// app's and the AARs' resources, making every R class and target/resources.ap_ (see BUILD.md).
// Arguments: project dir, target dir, generated-sources dir.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), gen = Paths.get(args[2]);
        Path classes = target.resolve("classes"), work = target.resolve("aar-res");
        Files.createDirectories(classes);
        Files.createDirectories(gen);
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorting fixes the unpack order, so the later AAR's copy of a shared class path wins,
            // and it fixes the order of the AAR -S folders.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Path> resDirs = new ArrayList<>();
        // Gains the manifest package of each AAR with a non-empty R.txt; TreeSet drops duplicates
        // and sorts the --extra-packages list.
        Set<String> packages = new TreeSet<>(List.of("dradatra.library"));
        // Shared by all AARs, so a macro name defined twice keeps the body collected last.
        Map<String, String> macros = new HashMap<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path out = work.resolve(name);
            // Cleared first because Files.copy below throws FileAlreadyExistsException when a file
            // from an earlier run is still there.
            deleteTree(out);
            boolean hasR = false;
            String pkg = null;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unpackJar(in, classes); }
                    } else if (n.startsWith("res/")) {
                        Path f = out.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f); }
                    } else if (n.equals("R.txt")) {
                        // A size of 0, or -1 when the zip does not record it, counts as no R, so
                        // that package gets no R class.
                        hasR = e.getSize() > 0;
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher mm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (mm.find()) pkg = mm.group(1);
                    }
                }
            }
            if (hasR && pkg != null) packages.add(pkg);
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                resDirs.add(res);
                collectMacros(res, macros);
            }
        }
        // Runs only after every AAR's macros are collected, so a reference can be inlined from a
        // macro defined in another AAR.
        for (Path res : resDirs) rewrite(res, macros);

        // -m writes R files into package folders under gen, --auto-add-overlay lets later -S
        // folders add new resources, and --extra-packages writes an R class for each listed
        // package.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages), "-S", base.resolve("src/main/res").toString()));
        // The app's own res is the first -S, so its resources take precedence over same-named AAR
        // ones.
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The given com/google/android/material/R$style.java stands in for material's R.style.
        Path materialR = gen.resolve("com/google/android/material/R.java");
        // The lazy (?s) match ends at the first line of four spaces and a brace, which closes the
        // style class; readString throws if no material R.java was generated.
        String r = Files.readString(materialR);
        Files.writeString(materialR, r.replaceAll("(?s)\n    public static final class style \\{.*?\n    \\}", ""));
    }

    /**
     * Left unclosed, since closing it would close the caller's stream, which main's try block
     * owns.
     */
    static void unpackJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class")) continue;
            // .kotlin_module files are kept so Kotlin code compiled against these classes finds
            // their top-level declarations.
            if (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")) continue;
            Path f = classes.resolve(n);
            Files.createDirectories(f.getParent());
            Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static final Pattern MACRO = Pattern.compile("(?s)<macro name=\"([^\"]+)\">(.*?)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : valuesFiles(res)) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    static String inlineMacros(String s, Map<String, String> macros) {
        // Up to ten passes expand macros that name other macros, e.g. @macro/a holding @macro/b
        // holding @color/x takes two; getOrDefault leaves unknown names as written, and the cap
        // then ends the loop.
        for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    static List<Path> valuesFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
                    .collect(Collectors.toList());
        }
    }

    /** The text rewrites that aapt v1 needs on recent AAR resources (BUILD.md's table). */
    static void rewrite(Path res, Map<String, String> macros) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path f : files) {
            String s = Files.readString(f), o = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            if (values) {
                // Macro definitions go once collected; their references are inlined at the end.
                s = MACRO.matcher(s).replaceAll("");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Drops format from redeclared android: attributes, whether format follows name
                // here or precedes it on the next line.
                s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                s = s.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                s = s.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
            } else {
                // In layouts and other non-values XML, plain id references become declarations, so
                // ids defined nowhere else still exist.
                s = s.replace("\"@id/", "\"@+id/");
            }
            s = inlineMacros(s, macros);
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their folder, so each folder is empty when
            // deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}

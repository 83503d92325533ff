// Build helper run by the pom at generate-sources: does what the Android Gradle plugin would do for this app.
// Unpacks the AARs copied to target/aar (patching their res/ for Debian's API-29 aapt), puts their classes on
// the class paths, merges their manifests into the app's, runs aapt (R.java + resources.ap_) and writes
// Robolectric's com/android/tools/test_config.properties.
// Usage: java build/AndroidBuild.java <project dir> <application id> <R package>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidBuild {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String TOOLS = "http://schemas.android.com/tools";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        String appId = args[1], rPackage = args[2];
        Path aarDir = target.resolve("aar"), unpacked = target.resolve("aar-unpacked");
        List<Path> aars;
        try (Stream<Path> s = Files.walk(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<Path> libs = new ArrayList<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path dir = unpacked.resolve(name);
            boolean test = aarDir.relativize(aar).toString().startsWith("androidx/test/");
            Path classes = target.resolve(test ? "test-classes" : "classes");
            Path stamp = classes.resolve("META-INF/aar/" + name);
            if (!Files.exists(stamp) || !Files.isDirectory(dir)) {
                unzip(aar, dir);
                patchRes(dir.resolve("res"));
                for (Path jar : jars(dir)) {
                    unzip(jar, classes);
                }
                Files.createDirectories(stamp.getParent());
                Files.write(stamp, new byte[0]);
            }
            if (!test) {
                libs.add(dir);
            }
        }

        Path manifest = target.resolve("AndroidManifest.xml");
        mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libs, manifest, appId);

        List<String> cmd = new ArrayList<>(List.of("/usr/bin/aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--min-sdk-version", "21", "--target-sdk-version", "28",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        Set<String> extra = new TreeSet<>();
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.addAll(List.of("-S", lib.resolve("res").toString()));
            }
            Path rTxt = lib.resolve("R.txt");
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                extra.add(parse(lib.resolve("AndroidManifest.xml")).getDocumentElement().getAttribute("package"));
            }
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.addAll(List.of("-A", assets.toString()));
        }
        Path gen = target.resolve("generated-sources/aapt");
        Path apk = target.resolve("resources.ap_");
        cmd.addAll(List.of("-J", gen.toString(), "--custom-package", rPackage,
                "--rename-manifest-package", appId, "--extra-packages", String.join(":", extra), "-F", apk.toString()));
        Files.createDirectories(gen);
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk + "\nandroid_merged_manifest=" + manifest
                + "\nandroid_custom_package=" + rPackage + "\n");
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(to)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        return jars;
    }

    /** The three rewrites that let API-29 aapt read newer library resources. */
    static void patchRes(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path xml : xmls) {
            String text = Files.readString(xml), patched;
            if (xml.getParent().getFileName().toString().startsWith("values")) {
                patched = text.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                        .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
            } else {
                patched = text.replace("\"@id/", "\"@+id/");
            }
            if (!patched.equals(text)) {
                Files.writeString(xml, patched);
            }
        }
    }

    /** Adds the libraries' permissions and application children to the app manifest, as the manifest merger does. */
    static void mergeManifests(Path app, List<Path> libs, Path out, String appId) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        Element application = (Element) root.getElementsByTagName("application").item(0);
        for (Path lib : libs) {
            Element libRoot = parse(lib.resolve("AndroidManifest.xml")).getDocumentElement();
            String libPackage = libRoot.getAttribute("package");
            for (Element e : children(libRoot)) {
                if (e.getTagName().startsWith("uses-permission")) {
                    addUnique(doc, root, e, libPackage);
                } else if (e.getTagName().equals("application")) {
                    for (Element c : children(e)) {
                        addUnique(doc, application, c, libPackage);
                    }
                }
            }
        }
        cleanUp(root, appId);
        root.removeAttribute("xmlns:tools");
        Files.createDirectories(out.getParent());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out.toFile()));
    }

    /** Imports e into parent unless an element of that tag and name is there; then merges e's children into it. */
    static void addUnique(Document doc, Element parent, Element e, String libPackage) {
        if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) {
            return;
        }
        String name = e.getAttributeNS(ANDROID, "name");
        if (name.startsWith(".")) {
            e.setAttributeNS(ANDROID, "android:name", libPackage + name);
            name = libPackage + name;
        }
        for (Element have : children(parent)) {
            if (have.getTagName().equals(e.getTagName()) && have.getAttributeNS(ANDROID, "name").equals(name)) {
                if (!name.isEmpty()) {
                    for (Element c : children(e)) {
                        addUnique(doc, have, c, libPackage);
                    }
                }
                return;
            }
        }
        parent.appendChild(doc.importNode(e, true));
    }

    /** Replaces ${applicationId} and drops tools: attributes. */
    static void cleanUp(Element e, String appId) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            if (TOOLS.equals(a.getNamespaceURI())) {
                e.removeAttributeNode(a);
            } else {
                a.setValue(a.getValue().replace("${applicationId}", appId));
            }
        }
        for (Element c : children(e)) {
            cleanUp(c, appId);
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Document parse(Path xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(xml.toFile());
    }
}

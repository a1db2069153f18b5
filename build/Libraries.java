// Build step: puts the classes of the libraries' AARs on the class path and their resources beside
// them for aapt. Libraries built on the old support library are jetified first (jetifier-processor),
// so that they meet the app's androidx types. Google Analytics 8.4.0 runs on its own play-services-basement
// 8.4.0 (copied to <work dir>/gms84, not on the class path): the classes of both outside
// com.google.android.gms.analytics are moved under gms84/, so they don't meet basement 17's of the same names.
// Usage: java -cp <jetifier jars> build/Libraries.java <classpath file> <classes dir> <work dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class Libraries {
    public static void main(String[] args) throws Exception {
        Path classes = Path.of(args[1]), work = Path.of(args[2]);
        String basement84 = work.resolve("gms84/play-services-basement-8.4.0.aar").toString();
        String classpath = Files.readString(Path.of(args[0])).trim() + File.pathSeparator + basement84;
        Path stamp = work.resolve("stamp");
        if (Files.exists(stamp) && Files.readString(stamp).equals(classpath) && Files.exists(classes.resolve(".libraries"))) {
            return;
        }
        Path aars = work.resolve("aars"), jetified = work.resolve("jetified");
        Files.createDirectories(aars);
        Files.createDirectories(jetified);
        Files.createDirectories(classes);
        Processor processor = null;
        for (String entry : classpath.split(File.pathSeparator)) {
            File file = new File(entry);
            String name = file.getName();
            boolean aar = name.endsWith(".aar"), own = entry.equals(basement84);
            boolean relocate = own || name.equals("play-services-analytics-8.4.0.aar");
            if (name.startsWith("android-all") || !(aar || name.endsWith(".jar"))) continue;
            if (!entry.contains("/androidx/") && usesSupportLibrary(file, aar)) {
                if (processor == null) {
                    processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, true, false, false, null);
                }
                File out = jetified.resolve(name).toFile();
                processor.transform(Set.of(new FileMapping(file, out)), false);
                System.out.println("jetified " + name);
                file = out;
            } else if (!aar) {
                continue;
            }
            if (aar) {
                Path dir = aars.resolve(new File(entry).getParentFile().getParentFile().getParentFile().getName() + "-" + name.substring(0, name.length() - 4));
                try (ZipFile zip = new ZipFile(file)) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                unzip(new ZipInputStream(in), classes, relocate);
                            }
                        } else if (own) {
                            continue;
                        } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                            Path target = dir.resolve(n);
                            Files.createDirectories(target.getParent());
                            try (InputStream in = zip.getInputStream(e)) {
                                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            } else {
                try (InputStream in = new FileInputStream(file)) {
                    unzip(new ZipInputStream(in), classes, false);
                }
            }
        }
        Files.writeString(classes.resolve(".libraries"), "");
        Files.writeString(stamp, classpath);
    }

    static boolean usesSupportLibrary(File file, boolean aar) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (aar && n.equals("classes.jar")) {
                    try (ZipInputStream in = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = in.getNextEntry()) != null; ) {
                            if (c.getName().endsWith(".class") && contains(in.readAllBytes())) return true;
                        }
                    }
                } else if (!aar && n.endsWith(".class")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        if (contains(in.readAllBytes())) return true;
                    }
                }
            }
        }
        return false;
    }

    static final byte[] SUPPORT = "android/support/".getBytes();

    static boolean contains(byte[] data) {
        outer:
        for (int i = 0; i + SUPPORT.length <= data.length; i++) {
            for (int j = 0; j < SUPPORT.length; j++) if (data[i + j] != SUPPORT[j]) continue outer;
            return true;
        }
        return false;
    }

    static final Remapper GMS84 = new Remapper() {
        @Override public String map(String name) {
            String gms = "com/google/android/gms/";
            // R: basement 17's resources
            if (name.split("\\$")[0].equals(gms + "R")) return gms + "common/" + name.substring(gms.length());
            return name.startsWith(gms) && !name.startsWith(gms + "analytics/") ? "gms84/" + name : name;
        }
    };

    static void unzip(ZipInputStream in, Path dir, boolean relocate) throws IOException {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/")) continue;
            boolean remap = relocate && n.endsWith(".class");
            Path target = dir.resolve(remap ? GMS84.map(n.substring(0, n.length() - 6)) + ".class" : n);
            Files.createDirectories(target.getParent());
            if (remap) {
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(in.readAllBytes()).accept(new ClassRemapper(writer, GMS84), 0);
                Files.write(target, writer.toByteArray());
            } else {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

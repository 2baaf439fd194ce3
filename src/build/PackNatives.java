import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Build step: packs the NanoVG native of each platform from LWJGL's natives jars into
 * {@code <out>/<platform>/<library>.lzma}, LZMA-alone with the uncompressed size in the header,
 * the layout and format that NativeLoader reads.
 * Usage: java -cp xz.jar PackNatives.java <dir of lwjgl-nanovg-natives-*.jar> <out>
 */
public class PackNatives {
    private static final Map<String, String> PLATFORMS = Map.of(
            "natives-linux", "linux-x64", "natives-linux-arm64", "linux-arm64",
            "natives-windows", "windows-x64", "natives-windows-arm64", "windows-arm64",
            "natives-macos", "macos-x64", "natives-macos-arm64", "macos-arm64");

    public static void main(String[] args) throws IOException {
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]);
        for (Map.Entry<String, String> platform : PLATFORMS.entrySet()) {
            try (ZipFile jar = new ZipFile(in.resolve("lwjgl-nanovg-" + platform.getKey() + ".jar").toFile())) {
                ZipEntry library = jar.stream()
                        .filter(e -> e.getName().matches(".*lwjgl_nanovg\\.(so|dll|dylib)"))
                        .findFirst().orElseThrow(() -> new IOException("no NanoVG library in " + jar.getName()));
                String name = library.getName().substring(library.getName().lastIndexOf('/') + 1);
                Path target = out.resolve(platform.getValue()).resolve(name + ".lzma");
                Files.createDirectories(target.getParent());
                try (InputStream raw = jar.getInputStream(library);
                     OutputStream packed = new LZMAOutputStream(Files.newOutputStream(target),
                             new LZMA2Options(), library.getSize())) {
                    raw.transferTo(packed);
                }
            }
        }
    }
}

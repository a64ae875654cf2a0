// Stand-in written for this project: the real library is not served by Maven Central.
// Re-encoding is out of scope, so convertVideo copies the input file to the output path.
package com.yovenny.videocompress;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class MediaController {

    private static final MediaController sInstance = new MediaController();

    public static MediaController getInstance() {
        return sInstance;
    }

    public boolean convertVideo(String inPath, String outPath) {
        File in = new File(inPath);
        if (!in.isFile()) {
            return false;
        }
        try {
            Files.copy(in.toPath(), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

// Stand-in for a GPUImage recording filter, which no registry here serves. A video encoder of GL
// frames can't run here: this filter sits in the filter group like any other and creates the
// output file when a recording starts, but writes no frames into it.
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMovieWriter extends GPUImageFilter {

    public void startRecording(String outputPath, int width, int height, int orientation) {
        try {
            new File(outputPath).createNewFile();
        } catch (IOException ignored) {
        }
    }

    public void stopRecording() {
    }
}

// Stand-in for a GPUImage recording filter, which no registry here serves. A video encoder of GL
// frames can't run here: this filter sits in the filter group like any other, keeps what a
// recording was started with and creates the output file, but writes no frames into it.
package jp.co.cyberagent.android.gpuimage;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImageMovieWriter extends GPUImageFilter {
    private String outputPath;
    private int width;
    private int height;
    private int orientation;
    private boolean recording;

    public void startRecording(String outputPath, int width, int height, int orientation) {
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        try {
            new File(outputPath).createNewFile();
        } catch (IOException ignored) {
        }
        recording = true;
    }

    public void stopRecording() {
        recording = false;
    }
}

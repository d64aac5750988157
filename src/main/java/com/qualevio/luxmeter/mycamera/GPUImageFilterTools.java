/*
 * Helpers around GPUImage filters: an enum of supported types, a factory that builds a new filter
 * for each type, a holder of display names, image resource ids and types in index-aligned lists,
 * and an adjuster that maps a 0 to 100 value onto the one adjustable filter.
 */
package com.qualevio.luxmeter.mycamera;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * 镜子弹窗里可选的滤镜
 */
public class GPUImageFilterTools {

    /**
     * Each call returns a new instance; NORMAL and any unhandled type give the plain pass-through
     * GPUImageFilter.
     */
    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case NORMAL:
            default:
                return new GPUImageFilter();
        }
    }

    public enum FilterType {
        NORMAL, SOBEL_EDGE_DETECTION, SKETCH, GRAYSCALE
    }

    public static class FilterList {
        /**
         * addFilter appends to all three lists together, so index i in each describes the same
         * entry.
         */
        public List<String> names = new ArrayList<String>();
        public List<Integer> imgId = new ArrayList<Integer>();
        public List<FilterType> filters = new ArrayList<FilterType>();

        public void addFilter(final String name, final int img, final FilterType filter) {
            names.add(name);
            imgId.add(img);
            filters.add(filter);
        }
    }

    /**
     * 滤镜强度调节，进度0-100；目前只有边缘检测可调（线宽）
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Only the Sobel edge filter counts as adjustable; adjust does nothing for any other
         * filter.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageSobelEdgeDetectionFilter;
        }

        public void adjust(final int percentage) {
            // Maps 0 to 100 onto a line size of 0 to 5, e.g. 40 becomes 40 * 5 / 100 = 2.0.
            if (canAdjust()) {
                ((GPUImageSobelEdgeDetectionFilter) filter).setLineSize(percentage * 5.0f / 100);
            }
        }
    }
}

package app.segment.transact;

/**
 * Receiver of a segmentation run's results (see MlSegmentationTransactor.listener).
 */
public interface SegmentCallback {
}

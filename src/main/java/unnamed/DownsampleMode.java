package unnamed;

/**
 * Enum type to set downsample steps
 */
public enum DownsampleMode {
    /**
     * No downsampling
     */
    NONE,
    /**
     * NONE_SAFE has no doc of its own, so only the code that reads this mode shows what it does.
     */
    NONE_SAFE,
    /**
     * Will only downsample to powers of 2
     */
    IN_SAMPLE_POWER_OF_2,
    /**
     * Will only downsample to integers
     */
    IN_SAMPLE_INT,
    /**
     * Exactly! maintain the proportions of the original image
     */
    EXACTLY,
    /**
     * Exactly! Don't maintain proportions: just stretch
     */
    EXACTLY_STRETCHED;
}

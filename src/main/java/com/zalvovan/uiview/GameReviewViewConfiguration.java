/*
 * An immutable set of view options. Builder collects eight values, and build copies them into a
 * new instance. Only useDim has a getter, so isUseDim is the one setting other code can read from
 * a built configuration. Builder setters return the builder, so calls can be chained before build.
 */
package com.zalvovan.uiview;

/**
 * View settings of the game review popup, built with Builder and handed to
 * GameReview.setViewConfiguration.
 */
public class GameReviewViewConfiguration {
    private boolean useDim;
    private boolean useTitleBar;
    private boolean useDetailTitleBar;
    private String strokeColor;
    private boolean useControllerBar;
    private boolean useProgressBar;
    private boolean useNotShowToday;
    private boolean useRotation;

    /**
     * Values are copied when the object is built, so later calls on the same Builder do not change
     * configurations already built, and the Builder can be reused.
     */
    private GameReviewViewConfiguration(Builder builder) {
        this.useDim = builder.useDim;
        this.useTitleBar = builder.useTitleBar;
        this.useDetailTitleBar = builder.useDetailTitleBar;
        this.strokeColor = builder.strokeColor;
        this.useControllerBar = builder.useControllerBar;
        this.useProgressBar = builder.useProgressBar;
        this.useNotShowToday = builder.useNotShowToday;
        this.useRotation = builder.useRotation;
    }

    /**
     * GameReview.show reads this to decide whether to dim behind the popup.
     */
    public boolean isUseDim() {
        return this.useDim;
    }

    public static class Builder {
        /**
         * Defaults: dim, title bar and progress bar are on, the other flags are off, and
         * strokeColor is null.
         */
        private boolean useDim = true;
        private boolean useTitleBar = true;
        private boolean useDetailTitleBar = false;
        /**
         * Left null unless setStrokeColor is called, and build copies that null as is.
         */
        private String strokeColor;
        private boolean useControllerBar = false;
        private boolean useProgressBar = true;
        private boolean useNotShowToday = false;
        private boolean useRotation = false;

        /**
         * Each setter only records its value and returns this builder. Nothing is checked until
         * build.
         */
        public Builder setUseDim(boolean useDim) {
            this.useDim = useDim;
            return this;
        }

        public Builder setUseTitleBar(boolean useTitleBar) {
            this.useTitleBar = useTitleBar;
            return this;
        }

        public Builder setUseDetailTitleBar(boolean useDetailTitleBar) {
            this.useDetailTitleBar = useDetailTitleBar;
            return this;
        }

        public Builder setStrokeColor(String strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setUseControllerBar(boolean useControllerBar) {
            this.useControllerBar = useControllerBar;
            return this;
        }

        public Builder setUseProgressBar(boolean useProgressBar) {
            this.useProgressBar = useProgressBar;
            return this;
        }

        public Builder setUseNotShowToday(boolean useNotShowToday) {
            this.useNotShowToday = useNotShowToday;
            return this;
        }

        public Builder setUseRotation(boolean useRotation) {
            this.useRotation = useRotation;
            return this;
        }

        /**
         * Every call returns a separate instance holding the builder's current values.
         */
        public GameReviewViewConfiguration build() {
            return new GameReviewViewConfiguration(this);
        }
    }
}

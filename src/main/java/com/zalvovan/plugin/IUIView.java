package com.zalvovan.plugin;

import com.zalvovan.UIView;

/**
 * A plugin that shows views for UIView.show(location).
 */
public interface IUIView extends IRequest {
    /**
     * location is the value the caller passed to UIView.show.
     */
    void show(int location, UIView.UIViewListener listener);

    void setLocation(int location, int flags);

    void close();
}

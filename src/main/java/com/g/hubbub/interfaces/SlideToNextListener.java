package com.g.hubbub.interfaces;

/**
 * Moves a slide show on: to the next slide, or on by a number of slides.
 */
public interface SlideToNextListener {

    void goToNextSlide();

    /**
     * count slides on in one move, rather than one slide.
     */
    void goToNextSlide(int count);
}

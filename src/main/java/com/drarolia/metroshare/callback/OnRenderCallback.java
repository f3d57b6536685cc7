package com.drarolia.metroshare.callback;

public interface OnRenderCallback {

    /**
     * @description 重新渲染
     * @return void
     */
    void render();

}

package com.valsarex.limeiptw;

/**
 * Интерфейс для View-а, выполняющего отображение телепередачи за день date,
 * расположенной в позиции telecastPosition.
 */
public interface IVideoView {
    void showEpg(long date, int telecastPosition);
}

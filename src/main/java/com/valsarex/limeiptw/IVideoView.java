package com.valsarex.limeiptw;

/**
 * Интерфейс для View-а, выполняющего отображение телепрограммы с идентификатором idChannel,
 * расположенной в позиции telecastPosition.
 */
public interface IVideoView {
    void showEpg(long idChannel, int telecastPosition);
}

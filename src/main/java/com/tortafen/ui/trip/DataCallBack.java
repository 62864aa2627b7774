/*
 * Callback that lets a view react to whether its backing data is empty.
 */
package com.tortafen.ui.trip;

/**
 * 抽象化資料處理
 */
abstract class DataCallBack{
    abstract void changeViewDependsOnData(boolean isEmpty);
}

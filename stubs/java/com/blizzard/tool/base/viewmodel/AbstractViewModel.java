package com.blizzard.tool.base.viewmodel;

/**
 * 替身：公司内部基础库的 ViewModel 基类（未公开发布），只是一个普通的抽象类。
 */
public abstract class AbstractViewModel {
}

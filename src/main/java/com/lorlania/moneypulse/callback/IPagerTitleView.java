package com.lorlania.moneypulse.callback;

/**
 * 指示器标题必须实现的接口
 */
public interface IPagerTitleView {
    // 进入
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    // 离开
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    // 选中
    void onSelected(int index, int totalCount);

    // 未选中
    void onDeselected(int index, int totalCount);
}

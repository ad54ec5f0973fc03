package com.dratetia.support.cloperationview;

public final class R {
    public static final class attr {
        public static final int cloperationview_default_width=0x7f0100e7;
        public static final int cloperationview_icon_id=0x7f0100e9;
        public static final int cloperationview_provider=0x7f0100e8;
    }
    public static final class drawable {
        public static final int cloperation_ic_cancel=0x7f02026c;
    }
    public static final class id {
        public static final int ivAd=0x7f0c04bb;
        public static final int ivCancel=0x7f0c04ba;
    }
    public static final class layout {
        public static final int cloperation_ad_dialog=0x7f04014e;
    }
    public static final class style {
        public static final int cloperationview_operationDialog=0x7f080197;
    }
    public static final class styleable {
        /** 广告位 (OperationView) 的视图属性 */
        public static final int[] ClOperationView_AdView = {
            0x7f0100e7, 0x7f0100e8, 0x7f0100e9
        };
        /**
          <p>此属性用于内容展示的默认宽度。（默认 50dp）</p>
         */
        public static final int ClOperationView_AdView_cloperationview_default_width = 0;
        /**
          <p>此属性用于配置 广告的接口标识。</p>
         */
        public static final int ClOperationView_AdView_cloperationview_icon_id = 2;
        /**
          <p>此属性用于配置某些服务内部实现的回调方法. 最终将使用反射，找到该类的 handleClick 方法，并执行</p>
         */
        public static final int ClOperationView_AdView_cloperationview_provider = 1;
    }
}

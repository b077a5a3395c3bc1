// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): default per-network slot options for the
// Baidu and GDT networks. The stand-in fills every ad itself, so the options are only carried along.
package com.bytedance.msdk.api.v2.slot;

public final class GMAdOptionUtil {

    private GMAdOptionUtil() {
    }

    public static GMAdSlotBaiduOption.Builder getGMAdSlotBaiduOption() {
        return new GMAdSlotBaiduOption.Builder();
    }

    public static GMAdSlotGDTOption.Builder getGMAdSlotGDTOption() {
        return new GMAdSlotGDTOption.Builder();
    }

    public static class GMAdSlotBaiduOption {
        private GMAdSlotBaiduOption() {
        }

        public static class Builder {
            public GMAdSlotBaiduOption build() {
                return new GMAdSlotBaiduOption();
            }
        }
    }

    public static class GMAdSlotGDTOption {
        private GMAdSlotGDTOption() {
        }

        public static class Builder {
            public GMAdSlotGDTOption build() {
                return new GMAdSlotGDTOption();
            }
        }
    }
}

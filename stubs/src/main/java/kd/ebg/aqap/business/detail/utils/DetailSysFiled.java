// Stand-in for the platform's DetailSysFiled: system fields kept on a detail.
package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

public class DetailSysFiled {
    public static void set(DetailInfo detail, String key, String value) {
        detail.getSysFields().put(key, value);
    }
}

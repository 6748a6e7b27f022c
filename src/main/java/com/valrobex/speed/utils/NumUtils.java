/*
 * Formats numbers into strings and picks a size unit for a byte count. Each numFormat overload
 * builds a fresh NumberFormat for the default locale, so the grouping separator and decimal mark
 * follow the device locale, and applies the given limits on integer and fraction digits.
 * getDataSize walks threshold checks from most negative to largest and fills a TrafficBean with
 * the scaled number as text and the unit name as a separate string.
 */
package com.valrobex.speed.utils;

import com.valrobex.speed.bean.TrafficBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 数字格式化
 */
public class NumUtils {
    /**
     * 功能描述：格式化输出
     *
     * @param d                 double型格式数字
     * @param minIntegerDigits  最小整数位数
     * @param maxIntegerDigits  最大整数位数
     * @param minFractionDigits 最小小数位数
     * @param maxFractionDigits 最大小数位数
     */
    public static String numFormat(Double d, int minIntegerDigits, int maxIntegerDigits, int minFractionDigits, int maxFractionDigits) {
        // 得到格式化对象
        NumberFormat nf = NumberFormat.getNumberInstance();
        // 整数最多位数
        nf.setMaximumIntegerDigits(maxIntegerDigits);
        // 整数最少位数
        nf.setMinimumIntegerDigits(minIntegerDigits);
        // 小数最少位数
        nf.setMinimumFractionDigits(minFractionDigits);
        // 小数最多位数
        nf.setMaximumFractionDigits(maxFractionDigits);
        // 进行格式化d
        return nf.format(d);
    }
    /**
     * 功能描述：格式化输出
     *
     * @param d                 float型格式数字
     * @param minIntegerDigits  最小整数位数
     * @param maxIntegerDigits  最大整数位数
     * @param minFractionDigits 最小小数位数
     * @param maxFractionDigits 最大小数位数
     */
    public static String numFormat(Float d, int minIntegerDigits, int maxIntegerDigits, int minFractionDigits, int maxFractionDigits) {
        // 得到格式化对象
        NumberFormat nf = NumberFormat.getNumberInstance();
        // 整数最多位数
        nf.setMaximumIntegerDigits(maxIntegerDigits);
        // 整数最少位数
        nf.setMinimumIntegerDigits(minIntegerDigits);
        // 小数最少位数
        nf.setMinimumFractionDigits(minFractionDigits);
        // 小数最多位数
        nf.setMaximumFractionDigits(maxFractionDigits);
        // 进行格式化d
        return nf.format(d);
    }
    /**
     * 功能描述：格式化输出 保留两位有效小数位数
     *
     * @param d 格式数字
     *          案例：输入：269.73558569444446     输出：269.74
     *          输入：0.3432     输出：0.34
     */
    public static String numFormat(Float d) {
        // 得到格式化对象
        NumberFormat nf = NumberFormat.getNumberInstance();
        // 整数至多10位
        nf.setMaximumIntegerDigits(10);
        // 整数至少1位
        nf.setMinimumIntegerDigits(1);
        // 小数至少1位
        nf.setMinimumFractionDigits(1);
        // 小数最多2位
        nf.setMaximumFractionDigits(2);
        // 进行格式化d
        return nf.format(d);
    }
    /**
     * 根据文件大小自动选择合适的单位
     *
     * @param fileS size in bytes
     * @return TrafficBean
     */
    public static  TrafficBean getDataSize (long fileS) {
        // The pattern always prints exactly two fraction digits, e.g. 1536 bytes gives 1536 / 1024
        // = 1.5, printed as "1.50".
        DecimalFormat df = new DecimalFormat("###.00");
        TrafficBean trafficBean =new TrafficBean();
        // The negative branches mirror the positive thresholds with the sign flipped, so a
        // negative count keeps its sign in the scaled number, e.g. -2048 fails this check, passes
        // the -1024 check and becomes "-2.00" KB.
        if (fileS < -1024L * 1024 * 1024) {
            trafficBean.setNum(df.format(fileS /1024F / 1024F / 1024F));
            trafficBean.setUnit("GB");

        } else if (fileS < -1024L * 1024) {
            trafficBean.setNum( df.format(fileS/ 1024F /1024F));
            trafficBean.setUnit("MB");
        } else if (fileS < -1024) {
            trafficBean.setNum(df.format(fileS / 1024F ));
            trafficBean.setUnit("KB");
        } else if (fileS < 0) {
            // Counts from -1024 through -1 stay as whole bytes; -1024 itself lands here because
            // the check above is strict.
            trafficBean.setNum((fileS) + "");
            trafficBean.setUnit("bytes");
        } else if (fileS < 1024 && fileS >= 0) {
            // Whole bytes are written without the decimal pattern, so 512 gives "512", not
            // "512.00".
            trafficBean.setNum((fileS) + "");
            trafficBean.setUnit("bytes");
        } else if (fileS < 1024L * 1024) {
            trafficBean.setNum(df.format(fileS / 1024F));

            trafficBean.setUnit("KB");
        } else if (fileS < 1024L * 1024 * 1024) {
            trafficBean.setNum( df.format(fileS / 1024F /1024F));
            trafficBean.setUnit("MB");
        } else if (fileS < 1024L * 1024 * 1024 * 1024) {
            // Division is in float, so very large counts are rounded before the two-digit
            // formatting.
            trafficBean.setNum( df.format(fileS/ 1024F /1024F/1024F));
            trafficBean.setUnit("GB");
        }

        return trafficBean;
    }
}

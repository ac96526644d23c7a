// Stand-in for the platform's BusiImplInfo: what a pretreatment chose (this plug-in keeps nothing in it).
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}

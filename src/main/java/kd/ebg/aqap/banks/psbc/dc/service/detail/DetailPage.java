/*
 * Tracks page tags for the PSBC DC transaction-detail query. Paging starts at tag "0". After each
 * response, getNextPageTag parses the XML with the request charset, checks the bank status and
 * reads Param/NextPage as the next tag. A caller passes that tag to isLastPage, which treats "-1"
 * as the end marker.
 */
package kd.ebg.aqap.banks.psbc.dc.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.dc.Parser;
import kd.ebg.aqap.banks.psbc.dc.util.DomHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 邮储DC 交易明细分页标记处理
 *
 */
public class DetailPage {

    private static final Logger log = LoggerFactory.getLogger(DetailPage.class);

    public String getFirstPageTag() {
        return "0";
    }

    /**
     * 返回下一页分页标记
     *
     * @param rspStr 交易响应结果文本
     * @return -1的时候，表示当前页已经是最后一页
     */
    public String getNextPageTag(String rspStr) {
        // 取分页标识
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        BankResponse bankResponse = Parser.checkResponse(root, ResManager.loadKDString("指定日期交指易明细查询。", "DetailPage_0", "ebg-aqap-banks-psbc-dc", new Object[0]));

        // Any status other than "00" (case-insensitive) throws a service exception, with the code
        // and message joined by a space, so a failed page never yields a tag.
        if (!"00".equalsIgnoreCase(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("查询账户交易明细失败。银行返回交易状态[%s]。", "DetailPage_3", "ebg-aqap-banks-psbc-dc", new Object[0]),
                            StringUtils.catWithSpace(bankResponse.getResponseCode(), bankResponse.getResponseMessage())
                    )
            );
        }

        Element param = DomHelper.getChildElementNotNull(root, "Param");
        // The bank's NextPage text is returned unchanged, so its format is whatever the bank
        // sends.
        String nextPage = param.getChildText("NextPage");

        return nextPage;
    }

    /**
     * 判断是否是最后一页
     *
     * @param pageTag 分页标记
     * @return true -当前页是最后一页 false -当前页不是最后一页
     */
    public boolean isLastPage(String pageTag) {
        log.info("邮储银行分页查询交易明细，pageTage={},是否为最后一页:{}", pageTag, StringUtils.equals(pageTag, "-1"));
        // The comparison is exact: "-1" stops paging, while tags such as "0" or "2" continue it.
        return StringUtils.equals(pageTag, "-1");
    }
}

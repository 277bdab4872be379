/*
 * Collects string keys for order header fields, entry rows, popup parameters and ERP source data,
 * plus long ids for a bill type and the purchase categories, all as shared static constants. Most
 * values are lower-case spellings of their names, but several differ from the name, so code should
 * refer to the constant rather than retype the string.
 */
package kd.scm.mal.common.constant;

import kd.sdk.annotation.SdkDeprecated;

/**
 * Carries the kd.sdk SdkDeprecated annotation; the constants below are still ordinary static
 * finals and compile into callers as before.
 */
@SdkDeprecated
public class MalOrderConstant {

	/**
	 * Both entry constant names are spelled ETNRY; their values, entryentity and orderentryentity,
	 * are two distinct keys.
	 */
	public static final String ETNRY_ENTITY = "entryentity";// 单据体明细
	public static final String ORDER_ETNRY_ENTITY = "orderentryentity";// 订单单据体明细

	public static final String ID = "id";
	public static final String REQPERSON = "reqperson";
	public static final String DELIDATE = "delidate";// 交货日期
	public static final String DEPORG = "deporg";// 需求部门
	public static final String PERSON = "person";
	public static final String SETTLEORG = "settleorg";
	public static final String INVOICEORG = "invoiceorg";// 发票组织
	public static final String RCVORG = "rcvorg"; // 收货组织
	public static final String ORG = "org";
	public static final String COSTORG = "costorg"; // 成本/费用归属组织
	public static final String RECEIPT = "receipt"; // 收货人
	public static final String SUMTAXAMOUNT = "sumtaxamount"; // 含税总金额
	public static final String SUMAMOUNT = "sumamount"; // 总金额
	public static final String SUMTAX = "sumtax"; // 总税额
	public static final String REMARK = "remark"; // 备注
	public static final String BILLSTATUS = "billstatus"; // 审核状态
	public static final String FREIGHT = "freight"; // 运费
	public static final String PLATFORM = "platform"; // 平台类型
	public static final String INVTYPE = "invtype"; // 发票类型
	public static final String INVWAY = "invway"; // 增票邮寄方式
	public static final String INVDETAIL = "invdetail"; // 开票明细
	public static final String CURR = "curr"; // 币别
	public static final String TAXTYPE = "taxtype"; // 含税/不含税
	public static final String LOCCURR = "loccurr"; // 本位币
	public static final String EXCHRATE = "exchrate"; // 汇率
	public static final String BIZTYPE = "biztype"; // 业务类型
	public static final String EXPENSEORG = "expenseorg"; // 费用承担组织
	public static final String COSTPROJECT = "costproject"; // 成本项目
	public static final String CREATOR = "creator"; // 创建人
	public static final String CREATETIME = "createtime"; // 创建时间
	public static final String MODIFIER = "modifier"; // 修改人
	public static final String MODIFYTIME = "modifytime"; // 修改时间
	public static final String AUDITOR = "auditor"; // 审核人
	/**
	 * The name says AUDITORTIME but the value is auditdate, so any literal lookup must use
	 * auditdate.
	 */
	public static final String AUDITORTIME = "auditdate"; // 审核时间
	/**
	 * CMF and CMFDATE hold cfm and cfmdate, so the letters in the name and the value come in a
	 * different order.
	 */
	public static final String CMF = "cfm"; // 确认人
	public static final String CMFDATE = "cfmdate"; // 确认时间
	public static final String SUPPLIER = "supplier"; // 供应商
	public static final String CFMSTATUS = "cfmstatus"; // 审核确认状态
	public static final String ERPLOGSTATUS = "erplogstatus"; // ERP日志状态
	/**
	 * 行信息
	 */
	public static final String GOODS = "goods"; // 小微商品
	public static final String GOODSIMG = "goodsimg"; // 小微商品图片
	public static final String GOODSNUM = "goodsnum"; // 小微商品编码
	public static final String GOODSNAME = "goodsname"; // 小微商品名称
	public static final String ADDVALUE = "addvalue"; // 自定义物料大类
	public static final String BIZFLOW = "bizflow"; // 商品流程
	public static final String UNIT = "unit"; // 单位
	public static final String QTY = "qty"; // 数量
	public static final String PRICE = "price"; // 价格
	public static final String TAXPRICE = "taxprice"; // 含税单价
	public static final String SHOPPRICE = "shopprice"; // 商城供货价
	public static final String GOODPRICE = "goodprice"; // 商品结算价
	public static final String DCTRATE = "dctrate"; // 扣率
	public static final String DCTAMOUNT = "dctamount"; // 扣额
	public static final String AMOUNT = "amount"; // 金额
	public static final String TAXRATE = "taxrate"; // 税率
	public static final String TAX = "tax"; // 税额
	public static final String GOODAMOUNT = "goodamount"; // 商品结算金额
	public static final String TAXAMOUNT = "taxamount"; // 含税金额
	public static final String AVGFREIGHT = "avgfreight"; // 分摊运费
	public static final String EXTAMOUNT = "extamount"; // 延保含税金额
	public static final String STOCK_QTY = "stockqty"; // 可用库存

	public static final String GOODSDESC = "goodsdesc"; // 商品描述
	public static final String GOODSMODEL = "goodsmodel"; // 规格型号
	public static final String MATERIAL = "material"; // MDM物料
	public static final String CATEGORY = "category"; // 品类
	public static final String ENTRYSTATUS = "entrystatus"; // 行信息的确认状态
	/**
	 * Its value entrysupplier differs from SUPPLIER's supplier, so the two constants never read
	 * the same key.
	 */
	public static final String ENTRYSUPPLIER = "entrysupplier";
	public static final String PURCHASE_TYPE = "purchasetype"; // 采购类别

	/**
	 * These three have no comment; purtype is a different key from PURCHASE_TYPE's purchasetype,
	 * and businesstype differs from BIZTYPE's biztype.
	 */
	public static final String PURTYPE = "purtype";
	public static final String LINETYPE = "linetype";
	public static final String BUSINESSTYPE = "businesstype";

	// 引入供应商所需的相关属性信息
	public static final String BILLTYPE = "billtype";
	public static final String ERPBILLNUMBER = "erpbillnumber";
	public static final String ERPBILLSTATUS = "erpbillstatus";
	public static final String ERPSOURCEID = "erpsourceid";
	public static final String ERPSOURCEENTRYID = "erpsourceentryid";

	// 订单信息字段
	public static final String JDORDERID = "jdorderid"; // 京东订单号
	public static final String JDORDERSTATUS = "jdorderstatus"; // 京东订单状态

	/**
	 * The JD-prefixed names map to unprefixed values: paytype, invoicetype and invoicecontent.
	 */
	public static final String JDPAYTYPE = "paytype"; // 支付方式
	public static final String JDINVOICETYPE = "invoicetype"; // 京东明细中标记的发票类型
	public static final String JDINVOICECONTENT = "invoicecontent"; // 京东明细备注中填写的增票信息
	public static final String GOODSUSE = "goodsuse";// 订单用途为订单行上的
	public static final String ENTRYCOSTPROJECT = "entrycostproject";// 订单行上的成本项目
	/**
	 * 弹出参数
	 */
	public static final String BIZFLOW_PARAM = "bizflow_param";
	public static final String PRODMATMAPPING_PARAM = "prodmatmapping_param";
	/**
	 * The value is the exact string slectProd, so a literal lookup has to match that spelling
	 * character for character.
	 */
	public static final String SELECTPROD = "slectProd";
	public static final String PARAM_AMOUNT = "param_amount";

	public static final String ISFROMERPREQ = "isfromerpreq";
	public static final String FROM_PURCHASE = "frompurchase";

	/**
	 * A long literal that needs the L suffix because it exceeds the int range; it is compared as a
	 * primitive long, not as a string key like the fields above.
	 */
	public static final long MALORDER_BILLTYPE_ID = 1317361223599179776L;

	// 采购类别
	public static final long BIZTYPE_MAT_ID = 422857170485263360L;
	public static final long BIZTYPE_FA_ID = 422860896797212672L;
	public static final long BIZTYPE_SEV_ID = 422860087598529536L;
	public static final long BIZTYPE_ER_ID = 744833764588533760L;
	public static final long BIZTYPE_PRO_ID = 1305121047690920960L;

	// 云平台下单标记
	public static final String PLACED_ORDER = "PLACED_ORDER";

	// 后续自动接收单据参数
	public static final String BILLPARAM_ECAUTORECEIVE = "ecautoreceive";
}

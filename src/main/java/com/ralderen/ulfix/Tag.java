/*
 * Maps FIX tag numbers to small immutable Tag objects and supplies a named constant for each tag
 * the library knows. A static array built at class load holds one shared instance per number from
 * 0 to 999, and valueOf returns that instance or, outside the range, a fresh one. Because of this,
 * identity only holds inside the cached range, while equals and hashCode compare the int value
 * alone. Each Tag also keeps its decimal text as bytes for writing. getInfo looks up a display
 * name, a type label and sometimes a description by number, and the getName, getTypeDescription
 * and getComments getters read from it.
 */
package com.ralderen.ulfix;

import java.io.Serializable;

/**
 * A FIX tag number.
 * Tags below CACHE_SIZE are shared cached instances; any other value gets a new instance on each lookup.
 */
public class Tag implements Serializable{

	/**
	 * Pins the serialized form of value and encodedValue. Java deserialization restores those
	 * fields from the stream without going through valueOf, so a Tag read back is equal to the
	 * cached constant but is a different object; code that compares tags must use equals rather
	 * than == after a round trip.
	 */
	private static final long serialVersionUID = -2610206115280447107L;
	
	/**
	 * Upper bound, exclusive, of the cached range: values 0 through 999 resolve to shared
	 * instances. Every constant declared below uses a number of at most 940, so all of them come
	 * from the cache; lowering this bound under 941 would make the highest constants plain new
	 * objects and break any == comparison against them.
	 */
	private static final int CACHE_SIZE = 1000;
	/**
	 * Slot i holds the Tag whose value is i, so valueOf can index the array directly by tag number
	 * with no search. The array is private and written only by the static block below, so after
	 * class initialization it is only read.
	 */
	private static final Tag[] CACHE = new Tag[CACHE_SIZE];
	static {
		// This block must stay above the first constant. Static initializers run in textual order,
		// and every constant calls valueOf, which reads CACHE; if a constant came first, CACHE
		// would still be null and class loading would fail with an ExceptionInInitializerError.
		// The loop runs from 999 down to 0, but the result is the same as an upward fill: CACHE[i]
		// == new Tag(i) for each i.
		for(int i=CACHE_SIZE-1; i>=0; i--)
			CACHE[i] = new Tag(i);
	}

	/**
	 * Each constant is fetched through valueOf rather than built with new, so it is the very
	 * object stored in CACHE. For example Tag.ACCOUNT == Tag.valueOf(1) is true, which lets
	 * callers compare against these constants with == as long as the other side also came from
	 * valueOf in the cached range.
	 */
	public static final Tag ACCOUNT = valueOf(1);
	public static final Tag ADVID = valueOf(2);
	public static final Tag ADVREFID = valueOf(3);
	public static final Tag ADVSIDE = valueOf(4);
	public static final Tag ADVTRANSTYPE = valueOf(5);
	public static final Tag AVGPX = valueOf(6);
	public static final Tag BEGINSEQNO = valueOf(7);
	/**
	 * BEGINSTRING (8), BODYLENGTH (9) and CHECKSUM (10) fall in the range 1 to 10, which are the
	 * only tag numbers for which getInfo fills the description slot, so getComments returns
	 * non-empty text for them.
	 */
	public static final Tag BEGINSTRING = valueOf(8);
	public static final Tag BODYLENGTH = valueOf(9);
	public static final Tag CHECKSUM = valueOf(10);
	public static final Tag CLORDID = valueOf(11);
	public static final Tag COMMISSION = valueOf(12);
	public static final Tag COMMTYPE = valueOf(13);
	public static final Tag CUMQTY = valueOf(14);
	public static final Tag CURRENCY = valueOf(15);
	public static final Tag ENDSEQNO = valueOf(16);
	public static final Tag EXECID = valueOf(17);
	public static final Tag EXECINST = valueOf(18);
	public static final Tag EXECREFID = valueOf(19);
	public static final Tag EXECTRANSTYPE = valueOf(20);
	public static final Tag HANDLINST = valueOf(21);
	public static final Tag IDSOURCE = valueOf(22);
	/**
	 * Same number as IDSOURCE, so both names refer to one cached object and IDSOURCE ==
	 * SECURITYIDSOURCE. Since getInfo switches on the number, SECURITYIDSOURCE.getName() returns
	 * "IDSource", the text stored for 22.
	 */
	public static final Tag SECURITYIDSOURCE = valueOf(22);
	public static final Tag IOIID = valueOf(23);
	public static final Tag IOIOTHSVC = valueOf(24);
	public static final Tag IOIQLTYIND = valueOf(25);
	public static final Tag IOIREFID = valueOf(26);
	public static final Tag IOISHARES = valueOf(27);
	/**
	 * Shares tag 27 with IOISHARES, so the two constants are the same instance. getName() for
	 * IOIQTY returns "IOIShares" and getTypeDescription() returns "String", because getInfo has
	 * only one case for 27.
	 */
	public static final Tag IOIQTY = valueOf(27);
	public static final Tag IOITRANSTYPE = valueOf(28);
	public static final Tag LASTCAPACITY = valueOf(29);
	public static final Tag LASTMKT = valueOf(30);
	public static final Tag LASTPX = valueOf(31);
	public static final Tag LASTSHARES = valueOf(32);
	/**
	 * Shares tag 32 with LASTSHARES; both are one object. getInfo's case for 32 gives "LastShares"
	 * and "Qty" whichever of the two names the caller used.
	 */
	public static final Tag LASTQTY = valueOf(32);
	public static final Tag LINESOFTEXT = valueOf(33);
	public static final Tag MSGSEQNUM = valueOf(34);
	public static final Tag MSGTYPE = valueOf(35);
	public static final Tag NEWSEQNO = valueOf(36);
	public static final Tag ORDERID = valueOf(37);
	public static final Tag ORDERQTY = valueOf(38);
	public static final Tag ORDSTATUS = valueOf(39);
	public static final Tag ORDTYPE = valueOf(40);
	public static final Tag ORIGCLORDID = valueOf(41);
	public static final Tag ORIGTIME = valueOf(42);
	public static final Tag POSSDUPFLAG = valueOf(43);
	public static final Tag PRICE = valueOf(44);
	public static final Tag REFSEQNUM = valueOf(45);
	public static final Tag RELATDSYM = valueOf(46);
	public static final Tag RULE80A = valueOf(47);
	public static final Tag SECURITYID = valueOf(48);
	public static final Tag SENDERCOMPID = valueOf(49);
	public static final Tag SENDERSUBID = valueOf(50);
	public static final Tag SENDINGDATE = valueOf(51);
	public static final Tag SENDINGTIME = valueOf(52);
	public static final Tag SHARES = valueOf(53);
	public static final Tag SIDE = valueOf(54);
	public static final Tag SYMBOL = valueOf(55);
	public static final Tag TARGETCOMPID = valueOf(56);
	public static final Tag TARGETSUBID = valueOf(57);
	public static final Tag TEXT = valueOf(58);
	public static final Tag TIMEINFORCE = valueOf(59);
	public static final Tag TRANSACTTIME = valueOf(60);
	public static final Tag URGENCY = valueOf(61);
	public static final Tag VALIDUNTILTIME = valueOf(62);
	public static final Tag SETTLMNTTYP = valueOf(63);
	public static final Tag FUTSETTDATE = valueOf(64);
	public static final Tag SYMBOLSFX = valueOf(65);
	public static final Tag LISTID = valueOf(66);
	public static final Tag LISTSEQNO = valueOf(67);
	public static final Tag LISTNOORDS = valueOf(68);
	/**
	 * Shares tag 68 with LISTNOORDS; both names reach the cached instance for 68, and getName() on
	 * either returns "TotNoOrders".
	 */
	public static final Tag TOTNOORDERS = valueOf(68);
	public static final Tag LISTEXECINST = valueOf(69);
	public static final Tag ALLOCID = valueOf(70);
	public static final Tag ALLOCTRANSTYPE = valueOf(71);
	public static final Tag REFALLOCID = valueOf(72);
	public static final Tag NOORDERS = valueOf(73);
	public static final Tag AVGPRXPRECISION = valueOf(74);
	public static final Tag TRADEDATE = valueOf(75);
	public static final Tag EXECBROKER = valueOf(76);
	public static final Tag OPENCLOSE = valueOf(77);
	/**
	 * Shares tag 77 with OPENCLOSE, so POSITIONEFFECT.getName() returns "OpenClose" and
	 * getTypeDescription() returns "char".
	 */
	public static final Tag POSITIONEFFECT = valueOf(77);
	public static final Tag NOALLOCS = valueOf(78);
	public static final Tag ALLOCACCOUNT = valueOf(79);
	public static final Tag ALLOCSHARES = valueOf(80);
	/**
	 * Shares tag 80 with ALLOCSHARES; getInfo returns "AllocShares" and "Qty" for both names.
	 */
	public static final Tag ALLOCQTY = valueOf(80);
	public static final Tag PROCESSCODE = valueOf(81);
	public static final Tag NORPTS = valueOf(82);
	public static final Tag RPTSEQ = valueOf(83);
	public static final Tag CXLQTY = valueOf(84);
	public static final Tag NODLVYINST = valueOf(85);
	public static final Tag DLVYINST = valueOf(86);
	public static final Tag ALLOCSTATUS = valueOf(87);
	public static final Tag ALLOCREJCODE = valueOf(88);
	/**
	 * SIGNATURE (89) and SIGNATURELENGTH (93) are not adjacent numbers. getInfo labels 89 as
	 * "data" and 93 as "int", so the length is the integer field and the signature the raw field.
	 */
	public static final Tag SIGNATURE = valueOf(89);
	public static final Tag SECUREDATALEN = valueOf(90);
	public static final Tag SECUREDATA = valueOf(91);
	public static final Tag BROKEROFCREDIT = valueOf(92);
	public static final Tag SIGNATURELENGTH = valueOf(93);
	public static final Tag EMAILTYPE = valueOf(94);
	/**
	 * RAWDATALENGTH (95) and RAWDATA (96) form an adjacent length and content pair: getInfo types
	 * 95 as "int" and 96 as "data". SECUREDATALEN (90) with SECUREDATA (91) follows the same
	 * pattern.
	 */
	public static final Tag RAWDATALENGTH = valueOf(95);
	public static final Tag RAWDATA = valueOf(96);
	public static final Tag POSSRESEND = valueOf(97);
	public static final Tag ENCRYPTMETHOD = valueOf(98);
	public static final Tag STOPPX = valueOf(99);
	public static final Tag EXDESTINATION = valueOf(100);
	/**
	 * getInfo has no case for 101, so NOTDEFINED.getName() and getTypeDescription() both return
	 * "<UNKNOWN>" and getComments() returns an empty string.
	 */
	public static final Tag NOTDEFINED = valueOf(101);
	public static final Tag CXLREJREASON = valueOf(102);
	public static final Tag ORDREJREASON = valueOf(103);
	public static final Tag IOIQUALIFIER = valueOf(104);
	public static final Tag WAVENO = valueOf(105);
	public static final Tag ISSUER = valueOf(106);
	public static final Tag SECURITYDESC = valueOf(107);
	public static final Tag HEARTBTINT = valueOf(108);
	public static final Tag CLIENTID = valueOf(109);
	public static final Tag MINQTY = valueOf(110);
	public static final Tag MAXFLOOR = valueOf(111);
	public static final Tag TESTREQID = valueOf(112);
	public static final Tag REPORTTOEXCH = valueOf(113);
	public static final Tag LOCATEREQD = valueOf(114);
	public static final Tag ONBEHALFOFCOMPID = valueOf(115);
	public static final Tag ONBEHALFOFSUBID = valueOf(116);
	public static final Tag QUOTEID = valueOf(117);
	public static final Tag NETMONEY = valueOf(118);
	public static final Tag SETTLCURRAMT = valueOf(119);
	public static final Tag SETTLCURRENCY = valueOf(120);
	public static final Tag FOREXREQ = valueOf(121);
	public static final Tag ORIGSENDINGTIME = valueOf(122);
	public static final Tag GAPFILLFLAG = valueOf(123);
	public static final Tag NOEXECS = valueOf(124);
	public static final Tag CXLTYPE = valueOf(125);
	public static final Tag EXPIRETIME = valueOf(126);
	public static final Tag DKREASON = valueOf(127);
	public static final Tag DELIVERTOCOMPID = valueOf(128);
	public static final Tag DELIVERTOSUBID = valueOf(129);
	public static final Tag IOINATURALFLAG = valueOf(130);
	public static final Tag QUOTEREQID = valueOf(131);
	public static final Tag BIDPX = valueOf(132);
	public static final Tag OFFERPX = valueOf(133);
	public static final Tag BIDSIZE = valueOf(134);
	public static final Tag OFFERSIZE = valueOf(135);
	public static final Tag NOMISCFEES = valueOf(136);
	public static final Tag MISCFEEAMT = valueOf(137);
	public static final Tag MISCFEECURR = valueOf(138);
	public static final Tag MISCFEETYPE = valueOf(139);
	public static final Tag PREVCLOSEPX = valueOf(140);
	public static final Tag RESETSEQNUMFLAG = valueOf(141);
	public static final Tag SENDERLOCATIONID = valueOf(142);
	public static final Tag TARGETLOCATIONID = valueOf(143);
	public static final Tag ONBEHALFOFLOCATIONID = valueOf(144);
	public static final Tag DELIVERTOLOCATIONID = valueOf(145);
	public static final Tag NORELATEDSYM = valueOf(146);
	public static final Tag SUBJECT = valueOf(147);
	public static final Tag HEADLINE = valueOf(148);
	public static final Tag URLLINK = valueOf(149);
	public static final Tag EXECTYPE = valueOf(150);
	public static final Tag LEAVESQTY = valueOf(151);
	public static final Tag CASHORDERQTY = valueOf(152);
	public static final Tag ALLOCAVGPX = valueOf(153);
	public static final Tag ALLOCNETMONEY = valueOf(154);
	public static final Tag SETTLCURRFXRATE = valueOf(155);
	public static final Tag SETTLCURRFXRATECALC = valueOf(156);
	public static final Tag NUMDAYSINTEREST = valueOf(157);
	public static final Tag ACCRUEDINTERESTRATE = valueOf(158);
	public static final Tag ACCRUEDINTERESTAMT = valueOf(159);
	public static final Tag SETTLINSTMODE = valueOf(160);
	public static final Tag ALLOCTEXT = valueOf(161);
	public static final Tag SETTLINSTID = valueOf(162);
	public static final Tag SETTLINSTTRANSTYPE = valueOf(163);
	public static final Tag EMAILTHREADID = valueOf(164);
	public static final Tag SETTLINSTSOURCE = valueOf(165);
	public static final Tag SETTLLOCATION = valueOf(166);
	public static final Tag SECURITYTYPE = valueOf(167);
	public static final Tag EFFECTIVETIME = valueOf(168);
	public static final Tag STANDINSTDBTYPE = valueOf(169);
	public static final Tag STANDINSTDBNAME = valueOf(170);
	public static final Tag STANDINSTDBID = valueOf(171);
	public static final Tag SETTLDELIVERYTYPE = valueOf(172);
	public static final Tag SETTLDEPOSITORYCODE = valueOf(173);
	public static final Tag SETTLBRKRCODE = valueOf(174);
	public static final Tag SETTLINSTCODE = valueOf(175);
	public static final Tag SECURITYSETTLAGENTNAME = valueOf(176);
	public static final Tag SECURITYSETTLAGENTCODE = valueOf(177);
	public static final Tag SECURITYSETTLAGENTACCTNUM = valueOf(178);
	public static final Tag SECURITYSETTLAGENTACCTNAME = valueOf(179);
	public static final Tag SECURITYSETTLAGENTCONTACTNAME = valueOf(180);
	public static final Tag SECURITYSETTLAGENTCONTACTPHONE = valueOf(181);
	public static final Tag CASHSETTLAGENTNAME = valueOf(182);
	public static final Tag CASHSETTLAGENTCODE = valueOf(183);
	public static final Tag CASHSETTLAGENTACCTNUM = valueOf(184);
	public static final Tag CASHSETTLAGENTACCTNAME = valueOf(185);
	public static final Tag CASHSETTLAGENTCONTACTNAME = valueOf(186);
	public static final Tag CASHSETTLAGENTCONTACTPHONE = valueOf(187);
	public static final Tag BIDSPOTRATE = valueOf(188);
	public static final Tag BIDFORWARDPOINTS = valueOf(189);
	public static final Tag OFFERSPOTRATE = valueOf(190);
	public static final Tag OFFERFORWARDPOINTS = valueOf(191);
	public static final Tag ORDERQTY2 = valueOf(192);
	public static final Tag FUTSETTDATE2 = valueOf(193);
	public static final Tag LASTSPOTRATE = valueOf(194);
	public static final Tag LASTFORWARDPOINTS = valueOf(195);
	public static final Tag ALLOCLINKID = valueOf(196);
	public static final Tag ALLOCLINKTYPE = valueOf(197);
	public static final Tag SECONDARYORDERID = valueOf(198);
	public static final Tag NOIOIQUALIFIERS = valueOf(199);
	public static final Tag MATURITYMONTHYEAR = valueOf(200);
	public static final Tag PUTORCALL = valueOf(201);
	public static final Tag STRIKEPRICE = valueOf(202);
	public static final Tag COVEREDORUNCOVERED = valueOf(203);
	public static final Tag CUSTOMERORFIRM = valueOf(204);
	public static final Tag MATURITYDAY = valueOf(205);
	public static final Tag OPTATTRIBUTE = valueOf(206);
	public static final Tag SECURITYEXCHANGE = valueOf(207);
	public static final Tag NOTIFYBROKEROFCREDIT = valueOf(208);
	public static final Tag ALLOCHANDLINST = valueOf(209);
	public static final Tag MAXSHOW = valueOf(210);
	public static final Tag PEGDIFFERENCE = valueOf(211);
	/**
	 * XMLDATALEN (212) and XMLDATA (213) are another length and content pair, typed "int" and
	 * "data" in getInfo.
	 */
	public static final Tag XMLDATALEN = valueOf(212);
	public static final Tag XMLDATA = valueOf(213);
	public static final Tag SETTLINSTREFID = valueOf(214);
	public static final Tag NOROUTINGIDS = valueOf(215);
	public static final Tag ROUTINGTYPE = valueOf(216);
	public static final Tag ROUTINGID = valueOf(217);
	public static final Tag SPREADTOBENCHMARK = valueOf(218);
	public static final Tag BENCHMARK = valueOf(219);
	public static final Tag BENCHMARKCURVECURRENCY = valueOf(220);
	public static final Tag BENCHMARKCURVENAME = valueOf(221);
	public static final Tag BENCHMARKCURVEPOINT = valueOf(222);
	public static final Tag COUPONRATE = valueOf(223);
	public static final Tag COUPONPAYMENTDATE = valueOf(224);
	public static final Tag ISSUEDATE = valueOf(225);
	public static final Tag REPURCHASETERM = valueOf(226);
	public static final Tag REPURCHASERATE = valueOf(227);
	public static final Tag FACTOR = valueOf(228);
	public static final Tag TRADEORIGINATIONDATE = valueOf(229);
	/**
	 * No constant is declared for 230, but valueOf(230) still returns the cached Tag for 230,
	 * whose getName() is "<UNKNOWN>" because getInfo has no case for it either.
	 */
	public static final Tag CONTRACTMULTIPLIER = valueOf(231);
	public static final Tag NOSTIPULATIONS = valueOf(232);
	public static final Tag STIPULATIONTYPE = valueOf(233);
	public static final Tag STIPULATIONVALUE = valueOf(234);
	public static final Tag YIELDTYPE = valueOf(235);
	public static final Tag YIELD = valueOf(236);
	/**
	 * From here through REDEMPTIONDATE (240), and for CREDITRATING (255), getInfo has no matching
	 * case: these constants work for equality, hashing and encoding, but their getName and
	 * getTypeDescription return "<UNKNOWN>".
	 */
	public static final Tag TOTALTAKEDOWN = valueOf(237);
	public static final Tag CONCESSION = valueOf(238);
	public static final Tag REPOCOLLATERALSECURITYTYPE = valueOf(239);
	public static final Tag REDEMPTIONDATE = valueOf(240);
	/**
	 * Numbering jumps from 255 to 262 here. Values in between are still cached objects reachable
	 * through valueOf; only named constants are absent for them.
	 */
	public static final Tag CREDITRATING = valueOf(255);
	/**
	 * getInfo has cases again from 262 through 442 without gaps, so every constant from MDREQID to
	 * MULTILEGREPORTINGTYPE gets a real name and type label.
	 */
	public static final Tag MDREQID = valueOf(262);
	public static final Tag SUBSCRIPTIONREQUESTTYPE = valueOf(263);
	public static final Tag MARKETDEPTH = valueOf(264);
	public static final Tag MDUPDATETYPE = valueOf(265);
	public static final Tag AGGREGATEDBOOK = valueOf(266);
	public static final Tag NOMDENTRYTYPES = valueOf(267);
	public static final Tag NOMDENTRIES = valueOf(268);
	public static final Tag MDENTRYTYPE = valueOf(269);
	public static final Tag MDENTRYPX = valueOf(270);
	public static final Tag MDENTRYSIZE = valueOf(271);
	public static final Tag MDENTRYDATE = valueOf(272);
	public static final Tag MDENTRYTIME = valueOf(273);
	public static final Tag TICKDIRECTION = valueOf(274);
	public static final Tag MDMKT = valueOf(275);
	public static final Tag QUOTECONDITION = valueOf(276);
	public static final Tag TRADECONDITION = valueOf(277);
	public static final Tag MDENTRYID = valueOf(278);
	public static final Tag MDUPDATEACTION = valueOf(279);
	public static final Tag MDENTRYREFID = valueOf(280);
	public static final Tag MDREQREJREASON = valueOf(281);
	public static final Tag MDENTRYORIGINATOR = valueOf(282);
	public static final Tag LOCATIONID = valueOf(283);
	public static final Tag DESKID = valueOf(284);
	public static final Tag DELETEREASON = valueOf(285);
	public static final Tag OPENCLOSESETTLEFLAG = valueOf(286);
	public static final Tag SELLERDAYS = valueOf(287);
	public static final Tag MDENTRYBUYER = valueOf(288);
	public static final Tag MDENTRYSELLER = valueOf(289);
	public static final Tag MDENTRYPOSITIONNO = valueOf(290);
	public static final Tag FINANCIALSTATUS = valueOf(291);
	public static final Tag CORPORATEACTION = valueOf(292);
	public static final Tag DEFBIDSIZE = valueOf(293);
	public static final Tag DEFOFFERSIZE = valueOf(294);
	public static final Tag NOQUOTEENTRIES = valueOf(295);
	public static final Tag NOQUOTESETS = valueOf(296);
	public static final Tag QUOTESTATUS = valueOf(297);
	public static final Tag QUOTECANCELTYPE = valueOf(298);
	public static final Tag QUOTEENTRYID = valueOf(299);
	public static final Tag QUOTEREJECTREASON = valueOf(300);
	public static final Tag QUOTERESPONSELEVEL = valueOf(301);
	public static final Tag QUOTESETID = valueOf(302);
	public static final Tag QUOTEREQUESTTYPE = valueOf(303);
	public static final Tag TOTQUOTEENTRIES = valueOf(304);
	public static final Tag UNDERLYINGIDSOURCE = valueOf(305);
	public static final Tag UNDERLYINGISSUER = valueOf(306);
	public static final Tag UNDERLYINGSECURITYDESC = valueOf(307);
	public static final Tag UNDERLYINGSECURITYEXCHANGE = valueOf(308);
	public static final Tag UNDERLYINGSECURITYID = valueOf(309);
	public static final Tag UNDERLYINGSECURITYTYPE = valueOf(310);
	public static final Tag UNDERLYINGSYMBOL = valueOf(311);
	public static final Tag UNDERLYINGSYMBOLSFX = valueOf(312);
	public static final Tag UNDERLYINGMATURITYMONTHYEAR = valueOf(313);
	public static final Tag UNDERLYINGMATURITYDAY = valueOf(314);
	public static final Tag UNDERLYINGPUTORCALL = valueOf(315);
	public static final Tag UNDERLYINGSTRIKEPRICE = valueOf(316);
	public static final Tag UNDERLYINGOPTATTRIBUTE = valueOf(317);
	public static final Tag UNDERLYINGCURRENCY = valueOf(318);
	public static final Tag RATIOQTY = valueOf(319);
	public static final Tag SECURITYREQID = valueOf(320);
	public static final Tag SECURITYREQUESTTYPE = valueOf(321);
	public static final Tag SECURITYRESPONSEID = valueOf(322);
	public static final Tag SECURITYRESPONSETYPE = valueOf(323);
	public static final Tag SECURITYSTATUSREQID = valueOf(324);
	public static final Tag UNSOLICITEDINDICATOR = valueOf(325);
	public static final Tag SECURITYTRADINGSTATUS = valueOf(326);
	public static final Tag HALTREASON = valueOf(327);
	public static final Tag INVIEWOFCOMMON = valueOf(328);
	public static final Tag DUETORELATED = valueOf(329);
	public static final Tag BUYVOLUME = valueOf(330);
	public static final Tag SELLVOLUME = valueOf(331);
	public static final Tag HIGHPX = valueOf(332);
	public static final Tag LOWPX = valueOf(333);
	public static final Tag ADJUSTMENT = valueOf(334);
	public static final Tag TRADSESREQID = valueOf(335);
	public static final Tag TRADINGSESSIONID = valueOf(336);
	public static final Tag CONTRATRADER = valueOf(337);
	public static final Tag TRADSESMETHOD = valueOf(338);
	public static final Tag TRADSESMODE = valueOf(339);
	public static final Tag TRADSESSTATUS = valueOf(340);
	public static final Tag TRADSESSTARTTIME = valueOf(341);
	public static final Tag TRADSESOPENTIME = valueOf(342);
	public static final Tag TRADSESPRECLOSETIME = valueOf(343);
	public static final Tag TRADSESCLOSETIME = valueOf(344);
	public static final Tag TRADSESENDTIME = valueOf(345);
	public static final Tag NUMBEROFORDERS = valueOf(346);
	public static final Tag MESSAGEENCODING = valueOf(347);
	/**
	 * ENCODEDISSUERLEN (348) through ENCODEDUNDERLYINGSECURITYDESC (365) alternate between a
	 * length tag and a content tag; getInfo types each even number in this run as "int" and the
	 * odd number after it as "data".
	 */
	public static final Tag ENCODEDISSUERLEN = valueOf(348);
	public static final Tag ENCODEDISSUER = valueOf(349);
	public static final Tag ENCODEDSECURITYDESCLEN = valueOf(350);
	public static final Tag ENCODEDSECURITYDESC = valueOf(351);
	public static final Tag ENCODEDLISTEXECINSTLEN = valueOf(352);
	public static final Tag ENCODEDLISTEXECINST = valueOf(353);
	public static final Tag ENCODEDTEXTLEN = valueOf(354);
	public static final Tag ENCODEDTEXT = valueOf(355);
	public static final Tag ENCODEDSUBJECTLEN = valueOf(356);
	public static final Tag ENCODEDSUBJECT = valueOf(357);
	public static final Tag ENCODEDHEADLINELEN = valueOf(358);
	public static final Tag ENCODEDHEADLINE = valueOf(359);
	public static final Tag ENCODEDALLOCTEXTLEN = valueOf(360);
	public static final Tag ENCODEDALLOCTEXT = valueOf(361);
	public static final Tag ENCODEDUNDERLYINGISSUERLEN = valueOf(362);
	public static final Tag ENCODEDUNDERLYINGISSUER = valueOf(363);
	public static final Tag ENCODEDUNDERLYINGSECURITYDESCLEN = valueOf(364);
	public static final Tag ENCODEDUNDERLYINGSECURITYDESC = valueOf(365);
	public static final Tag ALLOCPRICE = valueOf(366);
	public static final Tag QUOTESETVALIDUNTILTIME = valueOf(367);
	public static final Tag QUOTEENTRYREJECTREASON = valueOf(368);
	public static final Tag LASTMSGSEQNUMPROCESSED = valueOf(369);
	public static final Tag ONBEHALFOFSENDINGTIME = valueOf(370);
	public static final Tag REFTAGID = valueOf(371);
	public static final Tag REFMSGTYPE = valueOf(372);
	public static final Tag SESSIONREJECTREASON = valueOf(373);
	public static final Tag BIDREQUESTTRANSTYPE = valueOf(374);
	public static final Tag CONTRABROKER = valueOf(375);
	public static final Tag COMPLIANCEID = valueOf(376);
	public static final Tag SOLICITEDFLAG = valueOf(377);
	public static final Tag EXECRESTATEMENTREASON = valueOf(378);
	public static final Tag BUSINESSREJECTREFID = valueOf(379);
	public static final Tag BUSINESSREJECTREASON = valueOf(380);
	public static final Tag GROSSTRADEAMT = valueOf(381);
	public static final Tag NOCONTRABROKERS = valueOf(382);
	public static final Tag MAXMESSAGESIZE = valueOf(383);
	public static final Tag NOMSGTYPES = valueOf(384);
	public static final Tag MSGDIRECTION = valueOf(385);
	public static final Tag NOTRADINGSESSIONS = valueOf(386);
	public static final Tag TOTALVOLUMETRADED = valueOf(387);
	public static final Tag DISCRETIONINST = valueOf(388);
	public static final Tag DISCRETIONOFFSET = valueOf(389);
	public static final Tag BIDID = valueOf(390);
	public static final Tag CLIENTBIDID = valueOf(391);
	public static final Tag LISTNAME = valueOf(392);
	public static final Tag TOTALNUMSECURITIES = valueOf(393);
	public static final Tag BIDTYPE = valueOf(394);
	public static final Tag NUMTICKETS = valueOf(395);
	public static final Tag SIDEVALUE1 = valueOf(396);
	public static final Tag SIDEVALUE2 = valueOf(397);
	public static final Tag NOBIDDESCRIPTORS = valueOf(398);
	public static final Tag BIDDESCRIPTORTYPE = valueOf(399);
	public static final Tag BIDDESCRIPTOR = valueOf(400);
	public static final Tag SIDEVALUEIND = valueOf(401);
	public static final Tag LIQUIDITYPCTLOW = valueOf(402);
	public static final Tag LIQUIDITYPCTHIGH = valueOf(403);
	public static final Tag LIQUIDITYVALUE = valueOf(404);
	public static final Tag EFPTRACKINGERROR = valueOf(405);
	public static final Tag FAIRVALUE = valueOf(406);
	public static final Tag OUTSIDEINDEXPCT = valueOf(407);
	public static final Tag VALUEOFFUTURES = valueOf(408);
	public static final Tag LIQUIDITYINDTYPE = valueOf(409);
	public static final Tag WTAVERAGELIQUIDITY = valueOf(410);
	public static final Tag EXCHANGEFORPHYSICAL = valueOf(411);
	public static final Tag OUTMAINCNTRYUINDEX = valueOf(412);
	public static final Tag CROSSPERCENT = valueOf(413);
	public static final Tag PROGRPTREQS = valueOf(414);
	public static final Tag PROGPERIODINTERVAL = valueOf(415);
	public static final Tag INCTAXIND = valueOf(416);
	public static final Tag NUMBIDDERS = valueOf(417);
	public static final Tag TRADETYPE = valueOf(418);
	public static final Tag BASISPXTYPE = valueOf(419);
	public static final Tag NOBIDCOMPONENTS = valueOf(420);
	public static final Tag COUNTRY = valueOf(421);
	public static final Tag TOTNOSTRIKES = valueOf(422);
	public static final Tag PRICETYPE = valueOf(423);
	public static final Tag DAYORDERQTY = valueOf(424);
	public static final Tag DAYCUMQTY = valueOf(425);
	public static final Tag DAYAVGPX = valueOf(426);
	public static final Tag GTBOOKINGINST = valueOf(427);
	public static final Tag NOSTRIKES = valueOf(428);
	public static final Tag LISTSTATUSTYPE = valueOf(429);
	public static final Tag NETGROSSIND = valueOf(430);
	public static final Tag LISTORDERSTATUS = valueOf(431);
	public static final Tag EXPIREDATE = valueOf(432);
	public static final Tag LISTEXECINSTTYPE = valueOf(433);
	public static final Tag CXLREJRESPONSETO = valueOf(434);
	public static final Tag UNDERLYINGCOUPONRATE = valueOf(435);
	public static final Tag UNDERLYINGCONTRACTMULTIPLIER = valueOf(436);
	public static final Tag CONTRATRADEQTY = valueOf(437);
	public static final Tag CONTRATRADETIME = valueOf(438);
	public static final Tag CLEARINGFIRM = valueOf(439);
	public static final Tag CLEARINGACCOUNT = valueOf(440);
	public static final Tag LIQUIDITYNUMSECURITIES = valueOf(441);
	public static final Tag MULTILEGREPORTINGTYPE = valueOf(442);
	/**
	 * STRIKETIME (443) is the first constant above getInfo's unbroken run of cases, which ends at
	 * 442. Every constant from 443 through 536 falls to the default branch, so its getName returns
	 * "<UNKNOWN>".
	 */
	public static final Tag STRIKETIME = valueOf(443);
	public static final Tag LISTSTATUSTEXT = valueOf(444);
	public static final Tag ENCODEDLISTSTATUSTEXTLEN = valueOf(445);
	public static final Tag ENCODEDLISTSTATUSTEXT = valueOf(446);
	public static final Tag PARTYIDSOURCE = valueOf(447);
	public static final Tag PARTYID = valueOf(448);
	public static final Tag TOTALVOLUMETRADEDDATE = valueOf(449);
	public static final Tag TOTALVOLUMETRADEDTIME = valueOf(450);
	public static final Tag NETCHGPREVDAY = valueOf(451);
	public static final Tag PARTYROLE = valueOf(452);
	public static final Tag NOPARTYIDS = valueOf(453);
	public static final Tag NOSECURITYALTID = valueOf(454);
	public static final Tag SECURITYALTID = valueOf(455);
	public static final Tag SECURITYALTIDSOURCE = valueOf(456);
	public static final Tag NOUNDERLYINGSECURITYALTID = valueOf(457);
	public static final Tag UNDERLYINGSECURITYALTID = valueOf(458);
	public static final Tag UNDERLYINGSECURITYALTIDSOURCE = valueOf(459);
	public static final Tag PRODUCT = valueOf(460);
	public static final Tag CFICODE = valueOf(461);
	public static final Tag UNDERLYINGPRODUCT = valueOf(462);
	public static final Tag UNDERLYINGCFICODE = valueOf(463);
	public static final Tag TESTMESSAGEINDICATOR = valueOf(464);
	public static final Tag QUANTITYTYPE = valueOf(465);
	public static final Tag BOOKINGREFID = valueOf(466);
	public static final Tag INDIVIDUALALLOCID = valueOf(467);
	public static final Tag ROUNDINGDIRECTION = valueOf(468);
	public static final Tag ROUNDINGMODULUS = valueOf(469);
	public static final Tag COUNTRYOFISSUE = valueOf(470);
	public static final Tag STATEORPROVINCEOFISSUE = valueOf(471);
	public static final Tag LOCALEOFISSUE = valueOf(472);
	public static final Tag NOREGISTDTLS = valueOf(473);
	public static final Tag MAILINGDTLS = valueOf(474);
	public static final Tag INVESTORCOUNTRYOFRESIDENCE = valueOf(475);
	public static final Tag PAYMENTREF = valueOf(476);
	public static final Tag DISTRIBPAYMENTMETHOD = valueOf(477);
	public static final Tag CASHDISTRIBCURR = valueOf(478);
	public static final Tag COMMCURRENCY = valueOf(479);
	public static final Tag CANCELLATIONRIGHTS = valueOf(480);
	public static final Tag MONEYLAUNDERINGSTATUS = valueOf(481);
	public static final Tag MAILINGINST = valueOf(482);
	public static final Tag TRANSBKDTIME = valueOf(483);
	public static final Tag EXECPRICETYPE = valueOf(484);
	public static final Tag EXECPRICEADJUSTMENT = valueOf(485);
	public static final Tag DATEOFBIRTH = valueOf(486);
	public static final Tag TRADEREPORTTRANSTYPE = valueOf(487);
	public static final Tag CARDHOLDERNAME = valueOf(488);
	public static final Tag CARDNUMBER = valueOf(489);
	public static final Tag CARDEXPDATE = valueOf(490);
	public static final Tag CARDISSNO = valueOf(491);
	public static final Tag PAYMENTMETHOD = valueOf(492);
	public static final Tag REGISTACCTTYPE = valueOf(493);
	public static final Tag DESIGNATION = valueOf(494);
	public static final Tag TAXADVANTAGETYPE = valueOf(495);
	public static final Tag REGISTREJREASONTEXT = valueOf(496);
	public static final Tag FUNDRENEWWAIV = valueOf(497);
	public static final Tag CASHDISTRIBAGENTNAME = valueOf(498);
	public static final Tag CASHDISTRIBAGENTCODE = valueOf(499);
	public static final Tag CASHDISTRIBAGENTACCTNUMBER = valueOf(500);
	public static final Tag CASHDISTRIBPAYREF = valueOf(501);
	public static final Tag CASHDISTRIBAGENTACCTNAME = valueOf(502);
	public static final Tag CARDSTARTDATE = valueOf(503);
	public static final Tag PAYMENTDATE = valueOf(504);
	public static final Tag PAYMENTREMITTERID = valueOf(505);
	public static final Tag REGISTSTATUS = valueOf(506);
	public static final Tag REGISTREJREASONCODE = valueOf(507);
	public static final Tag REGISTREFID = valueOf(508);
	public static final Tag REGISTDETLS = valueOf(509);
	public static final Tag NODISTRIBINSTS = valueOf(510);
	public static final Tag REGISTEMAIL = valueOf(511);
	public static final Tag DISTRIBPERCENTAGE = valueOf(512);
	public static final Tag REGISTID = valueOf(513);
	public static final Tag REGISTTRANSTYPE = valueOf(514);
	public static final Tag EXECVALUATIONPOINT = valueOf(515);
	public static final Tag ORDERPERCENT = valueOf(516);
	public static final Tag OWNERSHIPTYPE = valueOf(517);
	public static final Tag NOCONTAMTS = valueOf(518);
	public static final Tag CONTAMTTYPE = valueOf(519);
	public static final Tag CONTAMTVALUE = valueOf(520);
	public static final Tag CONTAMTCURR = valueOf(521);
	public static final Tag OWNERTYPE = valueOf(522);
	public static final Tag PARTYSUBID = valueOf(523);
	public static final Tag NESTEDPARTYID = valueOf(524);
	public static final Tag NESTEDPARTYIDSOURCE = valueOf(525);
	public static final Tag SECONDARYCLORDID = valueOf(526);
	public static final Tag SECONDARYEXECID = valueOf(527);
	public static final Tag ORDERCAPACITY = valueOf(528);
	public static final Tag ORDERRESTRICTIONS = valueOf(529);
	public static final Tag MASSCANCELREQUESTTYPE = valueOf(530);
	public static final Tag MASSCANCELRESPONSE = valueOf(531);
	public static final Tag MASSCANCELREJECTREASON = valueOf(532);
	public static final Tag TOTALAFFECTEDORDERS = valueOf(533);
	public static final Tag NOAFFECTEDORDERS = valueOf(534);
	public static final Tag AFFECTEDORDERID = valueOf(535);
	public static final Tag AFFECTEDSECONDARYORDERID = valueOf(536);
	/**
	 * QUOTETYPE (537) is one of the scattered higher numbers that getInfo does cover, with name
	 * "QuoteType" and type "int".
	 */
	public static final Tag QUOTETYPE = valueOf(537);
	public static final Tag NESTEDPARTYROLE = valueOf(538);
	public static final Tag NONESTEDPARTYIDS = valueOf(539);
	public static final Tag TOTALACCRUEDINTERESTAMT = valueOf(540);
	public static final Tag MATURITYDATE = valueOf(541);
	public static final Tag UNDERLYINGMATURITYDATE = valueOf(542);
	public static final Tag INSTRREGISTRY = valueOf(543);
	public static final Tag CASHMARGIN = valueOf(544);
	public static final Tag NESTEDPARTYSUBID = valueOf(545);
	public static final Tag SCOPE = valueOf(546);
	public static final Tag MDIMPLICITDELETE = valueOf(547);
	public static final Tag CROSSID = valueOf(548);
	public static final Tag CROSSTYPE = valueOf(549);
	public static final Tag CROSSPRIORITIZATION = valueOf(550);
	public static final Tag ORIGCROSSID = valueOf(551);
	public static final Tag NOSIDES = valueOf(552);
	public static final Tag USERNAME = valueOf(553);
	public static final Tag PASSWORD = valueOf(554);
	/**
	 * NOLEGS (555) has a case in getInfo, while its neighbours USERNAME (553), PASSWORD (554) and
	 * LEGCURRENCY (556) do not.
	 */
	public static final Tag NOLEGS = valueOf(555);
	public static final Tag LEGCURRENCY = valueOf(556);
	public static final Tag TOTALNUMSECURITYTYPES = valueOf(557);
	public static final Tag NOSECURITYTYPES = valueOf(558);
	public static final Tag SECURITYLISTREQUESTTYPE = valueOf(559);
	public static final Tag SECURITYREQUESTRESULT = valueOf(560);
	public static final Tag ROUNDLOT = valueOf(561);
	public static final Tag MINTRADEVOL = valueOf(562);
	public static final Tag MULTILEGRPTTYPEREQ = valueOf(563);
	public static final Tag LEGPOSITIONEFFECT = valueOf(564);
	public static final Tag LEGCOVEREDORUNCOVERED = valueOf(565);
	public static final Tag LEGPRICE = valueOf(566);
	public static final Tag TRADSESSTATUSREJREASON = valueOf(567);
	public static final Tag TRADEREQUESTID = valueOf(568);
	public static final Tag TRADEREQUESTTYPE = valueOf(569);
	public static final Tag PREVIOUSLYREPORTED = valueOf(570);
	public static final Tag TRADEREPORTID = valueOf(571);
	public static final Tag TRADEREPORTREFID = valueOf(572);
	public static final Tag MATCHSTATUS = valueOf(573);
	public static final Tag MATCHTYPE = valueOf(574);
	public static final Tag ODDLOT = valueOf(575);
	public static final Tag NOCLEARINGINSTRUCTIONS = valueOf(576);
	public static final Tag CLEARINGINSTRUCTION = valueOf(577);
	public static final Tag TRADEINPUTSOURCE = valueOf(578);
	public static final Tag TRADEINPUTDEVICE = valueOf(579);
	public static final Tag NODATES = valueOf(580);
	/**
	 * ACCOUNTTYPE (581) and CUSTORDERCAPACITY (582) have getInfo cases; for 582 the type label is
	 * "CustOrderCapacity", the same text as the name.
	 */
	public static final Tag ACCOUNTTYPE = valueOf(581);
	public static final Tag CUSTORDERCAPACITY = valueOf(582);
	public static final Tag CLORDLINKID = valueOf(583);
	public static final Tag MASSSTATUSREQID = valueOf(584);
	public static final Tag MASSSTATUSREQTYPE = valueOf(585);
	public static final Tag ORIGORDMODTIME = valueOf(586);
	public static final Tag LEGSETTLMNTTYP = valueOf(587);
	public static final Tag LEGFUTSETTDATE = valueOf(588);
	public static final Tag DAYBOOKINGINST = valueOf(589);
	public static final Tag BOOKINGUNIT = valueOf(590);
	public static final Tag PREALLOCMETHOD = valueOf(591);
	public static final Tag UNDERLYINGCOUNTRYOFISSUE = valueOf(592);
	public static final Tag UNDERLYINGSTATEORPROVINCEOFISSUE = valueOf(593);
	public static final Tag UNDERLYINGLOCALEOFISSUE = valueOf(594);
	public static final Tag UNDERLYINGINSTRREGISTRY = valueOf(595);
	public static final Tag LEGCOUNTRYOFISSUE = valueOf(596);
	public static final Tag LEGSTATEORPROVINCEOFISSUE = valueOf(597);
	public static final Tag LEGLOCALEOFISSUE = valueOf(598);
	public static final Tag LEGINSTRREGISTRY = valueOf(599);
	public static final Tag LEGSYMBOL = valueOf(600);
	public static final Tag LEGSYMBOLSFX = valueOf(601);
	public static final Tag LEGSECURITYID = valueOf(602);
	public static final Tag LEGSECURITYIDSOURCE = valueOf(603);
	public static final Tag NOLEGSECURITYALTID = valueOf(604);
	public static final Tag LEGSECURITYALTID = valueOf(605);
	public static final Tag LEGSECURITYALTIDSOURCE = valueOf(606);
	public static final Tag LEGPRODUCT = valueOf(607);
	public static final Tag LEGCFICODE = valueOf(608);
	public static final Tag LEGSECURITYTYPE = valueOf(609);
	public static final Tag LEGMATURITYMONTHYEAR = valueOf(610);
	public static final Tag LEGMATURITYDATE = valueOf(611);
	public static final Tag LEGSTRIKEPRICE = valueOf(612);
	public static final Tag LEGOPTATTRIBUTE = valueOf(613);
	public static final Tag LEGCONTRACTMULTIPLIER = valueOf(614);
	public static final Tag LEGCOUPONRATE = valueOf(615);
	public static final Tag LEGSECURITYEXCHANGE = valueOf(616);
	public static final Tag LEGISSUER = valueOf(617);
	public static final Tag ENCODEDLEGISSUERLEN = valueOf(618);
	public static final Tag ENCODEDLEGISSUER = valueOf(619);
	public static final Tag LEGSECURITYDESC = valueOf(620);
	public static final Tag ENCODEDLEGSECURITYDESCLEN = valueOf(621);
	public static final Tag ENCODEDLEGSECURITYDESC = valueOf(622);
	public static final Tag LEGRATIOQTY = valueOf(623);
	public static final Tag LEGSIDE = valueOf(624);
	/**
	 * TRADINGSESSIONSUBID (625) has a getInfo case with type "String"; the LEG* constants just
	 * above it (600 to 624) do not.
	 */
	public static final Tag TRADINGSESSIONSUBID = valueOf(625);
	public static final Tag ALLOCTYPE = valueOf(626);
	public static final Tag NOHOPS = valueOf(627);
	public static final Tag HOPCOMPID = valueOf(628);
	public static final Tag HOPSENDINGTIME = valueOf(629);
	public static final Tag HOPREFID = valueOf(630);
	/**
	 * MIDPX (631) through OFFERYIELD (634) all have getInfo cases, typed "Price" for 631 and
	 * "Percentage" for the three yields.
	 */
	public static final Tag MIDPX = valueOf(631);
	public static final Tag BIDYIELD = valueOf(632);
	public static final Tag MIDYIELD = valueOf(633);
	public static final Tag OFFERYIELD = valueOf(634);
	public static final Tag CLEARINGFEEINDICATOR = valueOf(635);
	public static final Tag WORKINGINDICATOR = valueOf(636);
	public static final Tag LEGLASTPX = valueOf(637);
	public static final Tag PRIORITYINDICATOR = valueOf(638);
	public static final Tag PRICEIMPROVEMENT = valueOf(639);
	/**
	 * PRICE2 (640) and LASTFORWARDPOINTS2 (641) have no getInfo case, while BIDFORWARDPOINTS2
	 * (642) and OFFERFORWARDPOINTS2 (643) do, typed "PriceOffset".
	 */
	public static final Tag PRICE2 = valueOf(640);
	public static final Tag LASTFORWARDPOINTS2 = valueOf(641);
	public static final Tag BIDFORWARDPOINTS2 = valueOf(642);
	public static final Tag OFFERFORWARDPOINTS2 = valueOf(643);
	public static final Tag RFQREQID = valueOf(644);
	public static final Tag MKTBIDPX = valueOf(645);
	public static final Tag MKTOFFERPX = valueOf(646);
	public static final Tag MINBIDSIZE = valueOf(647);
	public static final Tag MINOFFERSIZE = valueOf(648);
	public static final Tag QUOTESTATUSREQID = valueOf(649);
	public static final Tag LEGALCONFIRM = valueOf(650);
	public static final Tag UNDERLYINGLASTPX = valueOf(651);
	public static final Tag UNDERLYINGLASTQTY = valueOf(652);
	public static final Tag SECDEFSTATUS = valueOf(653);
	public static final Tag LEGREFID = valueOf(654);
	public static final Tag CONTRALEGREFID = valueOf(655);
	public static final Tag SETTLCURRBIDFXRATE = valueOf(656);
	public static final Tag SETTLCURROFFERFXRATE = valueOf(657);
	public static final Tag QUOTEREQUESTREJECTREASON = valueOf(658);
	public static final Tag SIDECOMPLIANCEID = valueOf(659);
	/**
	 * Numbering jumps from 659 to 661 and then to 664; as elsewhere, the skipped values remain
	 * valid cached Tag objects through valueOf.
	 */
	public static final Tag ALLOCACCTIDSOURCE = valueOf(661);
	public static final Tag CONFIRMID = valueOf(664);
	public static final Tag CONFIRMSTATUS = valueOf(665);
	public static final Tag CONFIRMTRANSTYPE = valueOf(666);
	/**
	 * Numbering jumps from 666 to 736. All of these still sit below CACHE_SIZE, so they are shared
	 * instances like the lower constants.
	 */
	public static final Tag ALLOCSETTLCURRENCY = valueOf(736);
	public static final Tag ALLOCSETTLCURRAMT = valueOf(737);
	public static final Tag INTERESTATMATURITY = valueOf(738);
	public static final Tag ALLOCINTERESTATMATURITY = valueOf(741);
	public static final Tag ALLOCACCRUEDINTERESTAMT = valueOf(742);
	public static final Tag AUTOACCEPTINDICATOR = valueOf(754);
	public static final Tag ALLOCREPORTID = valueOf(755);
	public static final Tag CONFIRMREFID = valueOf(772);
	public static final Tag CONFIRMTYPE = valueOf(773);
	public static final Tag CONFIRMREJREASON = valueOf(774);
	public static final Tag BOOKINGTYPE = valueOf(775);
	public static final Tag INDIVIDUALALLOCREJCODE = valueOf(776);
	public static final Tag ALLOCSETTLINSTTYPE = valueOf(780);
	/**
	 * NEXTEXPECTEDMSGSEQNUM (789) has no getInfo case, so its getName is "<UNKNOWN>" despite being
	 * a named constant here.
	 */
	public static final Tag NEXTEXPECTEDMSGSEQNUM = valueOf(789);
	public static final Tag SECONDARYALLOCID = valueOf(793);
	public static final Tag ALLOCREPORTTYPE = valueOf(794);
	public static final Tag ALLOCREPORTREFID = valueOf(795);
	public static final Tag ALLOCCANCREPLACEREASON = valueOf(796);
	public static final Tag COPYMSGINDICATOR = valueOf(797);
	public static final Tag ORDERAVGPX = valueOf(799);
	public static final Tag NOPARTYSUBIDS = valueOf(802);
	public static final Tag PARTYSUBIDTYPE = valueOf(803);
	public static final Tag NONESTEDPARTYSUBID = valueOf(804);
	public static final Tag NESTEDPARTYSUBIDTYPE = valueOf(805);
	public static final Tag ALLOCINTERMEDREQTYPE = valueOf(808);
	public static final Tag DISCRETIONMOVETYPE = valueOf(841);
	public static final Tag PARTICIPATIONRATE = valueOf(849);
	public static final Tag LASTLIQUIDITYIND = valueOf(851);
	public static final Tag ALLOCNOORDERSTYPE = valueOf(857);
	public static final Tag CONFIRMREQID = valueOf(859);
	public static final Tag TOTNOALLOCS = valueOf(892);
	public static final Tag LASTFRAGMENT = valueOf(893);
	/**
	 * Of the constants from 920 to 927, getInfo covers 923, 924, 926 and 927;
	 * ENDACCURUEDINTERESTAMT (920), STARTCASH (921), ENDCASH (922) and NEWPASSWORD (925) resolve
	 * to "<UNKNOWN>".
	 */
	public static final Tag ENDACCURUEDINTERESTAMT = valueOf(920);
	public static final Tag STARTCASH = valueOf(921);
	public static final Tag ENDCASH = valueOf(922);
	public static final Tag USERREQUESTID = valueOf(923);
	public static final Tag USERREQUESTTYPE = valueOf(924);
	public static final Tag NEWPASSWORD = valueOf(925);
	public static final Tag USERSTATUS = valueOf(926);
	public static final Tag USERSTATUSTEXT = valueOf(927);
	/**
	 * AFFIRMSTATUS (940) is the largest constant number declared, still under CACHE_SIZE, which is
	 * why every constant in the list can be compared by identity.
	 */
	public static final Tag AFFIRMSTATUS = valueOf(940);
	/**
	 * The tag number, the only state that equals and hashCode consult. It is public and final;
	 * getValue returns the same int, so callers may use either.
	 */
	public final int value;
	/**
	 * Decimal text of value as bytes, computed once in the constructor so writers can copy it
	 * without formatting the number again. For the 1000 cached tags the conversion happens during
	 * class initialization; for uncached values it happens on each valueOf call. Subclasses and
	 * same-package code can read it directly.
	 */
	protected final byte[] encodedValue;
	
	/**
	 * Performs no range check, so any int is accepted, including negatives. Outside this class it
	 * is reachable only from subclasses and the same package; valueOf itself only ever creates
	 * plain Tag objects.
	 */
	protected Tag(int value) {
		this.value = value;
		// Formats the number with Integer.toString and passes the text to Tools.getBytes. For
		// example MSGTYPE (35) stores the bytes that call yields for "35", and a Tag built for -5
		// stores the bytes for "-5", sign included.
		this.encodedValue = Tools.getBytes(Integer.toString(value));
	}

	/**
	 * The factory callers should use. For 0 to 999 it returns the shared instance from CACHE, so
	 * repeated lookups of the same number give the same object; for any other int it builds a new
	 * Tag on each call.
	 */
	public static Tag valueOf(int value) {
		// Both bounds are checked: valueOf(-1) and valueOf(1000) skip the cache and allocate,
		// while valueOf(0) and valueOf(999) return cached objects. Checking the lower bound keeps
		// negative numbers from indexing the array and throwing ArrayIndexOutOfBoundsException.
		if(0<=value && value<CACHE_SIZE)
			return CACHE[value];
		// Each call here yields a distinct object, so valueOf(5000) == valueOf(5000) is false
		// while valueOf(5000).equals(valueOf(5000)) is true; maps and sets keyed by Tag still work
		// because equality and hashing use value.
		return new Tag(value);
	}
	
	/**
	 * Same result as reading the public value field.
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * Two tags are equal when their numbers match, regardless of which constant name or lookup
	 * produced them, and regardless of encodedValue.
	 */
	public boolean equals(Object o) {
		// Fast path for the common case of cached instances, where equal tags are usually the same
		// object.
		if (this == o)
			return true;
		// instanceof also rejects null, so equals(null) returns false. A subclass instance with
		// the same number compares equal to a plain Tag.
		if (o instanceof Tag)
			return value == ((Tag)o).value;
		return false;
	}

	/**
	 * Returns the tag number itself, which keeps hashCode consistent with equals: equal tags share
	 * a number and therefore a hash. Negative numbers simply give negative hash codes.
	 */
	public int hashCode() {
		return value;
	}
	
	/**
	 * Builds a new three-element array on every call: slot 0 is the display name, slot 1 the type
	 * label as text (such as "Price" or "UTCTimestamp"), slot 2 a description. Nothing in this
	 * class parses or checks field values against the type label.
	 */
	private String[] getInfo(){
		// Each slot starts as an empty string, so any slot a case leaves unset reads as "" rather
		// than null; this is how getComments ends up empty for most tags.
		String[] info = {"","",""};
		// The switch keys only on the number, so constants that share a number, such as IDSOURCE
		// and SECURITYIDSOURCE, get identical text.
		switch (value) {
			// Cases 1 through 10 are the only ones that also set slot 2. For example BEGINSTRING
			// (8) yields name "BeginString", type "String" and a one-sentence description.
			case    1: info[0] = "Account"; info[1] = "String"; info[2] = "Account mnemonic as agreed between buy and sell sides, e.g. broker and institution or investor/intermediary and fund manager."; break;
			case    2: info[0] = "AdvId"; info[1] = "String"; info[2] = "Unique identifier of advertisement message."; break;
			case    3: info[0] = "AdvRefID"; info[1] = "String"; info[2] = "Reference identifier used with CANCEL and REPLACE transaction types."; break;
			case    4: info[0] = "AdvSide"; info[1] = "Char"; info[2] = "Broker\'s side of advertised trade"; break;
			case    5: info[0] = "AdvTransType"; info[1] = "String"; info[2] = "Identifies advertisement message transaction type."; break;
			case    6: info[0] = "AvgPx"; info[1] = "Price"; info[2] = "Calculated average price of all fills on this order."; break;
			case    7: info[0] = "BeginSeqNo"; info[1] = "SeqNum"; info[2] = "Message sequence number of first message in range to be resent."; break;
			case    8: info[0] = "BeginString"; info[1] = "String"; info[2] = "Identifies beginning of new message and protocol version. ALWAYS FIRST FIELD IN MESSAGE (Always unencrypted)."; break;
			case    9: info[0] = "BodyLength"; info[1] = "Length"; info[2] = "Message length, in bytes, forward to the CheckSum field.ALWAYS SECOND FIELD IN MESSAGE. (Always unencrypted)."; break;
			case   10: info[0] = "CheckSum"; info[1] = "String"; info[2] = "Three byte, simple checksum. ALWAYS LAST FIELD IN MESSAGE; i.e. serves, with the trailing <SOH> as the end-of-message delimiter. Always defined as three characters. (Always unencrypted)"; break;
			// From 11 on, each case sets only the name and type, so getComments() for ClOrdID (11)
			// returns "".
			case   11: info[0] = "ClOrdID"; info[1] = "String"; break;
			case   12: info[0] = "Commission"; info[1] = "Amt"; break;
			case   13: info[0] = "CommType"; info[1] = "char"; break;
			case   14: info[0] = "CumQty"; info[1] = "Qty"; break;
			case   15: info[0] = "Currency"; info[1] = "Currency"; break;
			case   16: info[0] = "EndSeqNo"; info[1] = "int"; break;
			case   17: info[0] = "ExecID"; info[1] = "String"; break;
			case   18: info[0] = "ExecInst"; info[1] = "MultipleValueString"; break;
			case   19: info[0] = "ExecRefID"; info[1] = "String"; break;
			case   20: info[0] = "ExecTransType"; info[1] = "char"; break;
			case   21: info[0] = "HandlInst"; info[1] = "char"; break;
			// This entry also answers for SECURITYIDSOURCE, which has the same number.
			case   22: info[0] = "IDSource"; info[1] = "String"; break;
			case   23: info[0] = "IOIid"; info[1] = "String"; break;
			case   24: info[0] = "IOIOthSvc"; info[1] = "char"; break;
			case   25: info[0] = "IOIQltyInd"; info[1] = "char"; break;
			case   26: info[0] = "IOIRefID"; info[1] = "String"; break;
			// The label for 27 is "String", and it is what getTypeDescription returns for both
			// IOISHARES and IOIQTY.
			case   27: info[0] = "IOIShares"; info[1] = "String"; break;
			case   28: info[0] = "IOITransType"; info[1] = "char"; break;
			case   29: info[0] = "LastCapacity"; info[1] = "char"; break;
			case   30: info[0] = "LastMkt"; info[1] = "Exchange"; break;
			case   31: info[0] = "LastPx"; info[1] = "Price"; break;
			case   32: info[0] = "LastShares"; info[1] = "Qty"; break;
			case   33: info[0] = "LinesOfText"; info[1] = "int"; break;
			case   34: info[0] = "MsgSeqNum"; info[1] = "int"; break;
			case   35: info[0] = "MsgType"; info[1] = "String"; break;
			case   36: info[0] = "NewSeqNo"; info[1] = "int"; break;
			case   37: info[0] = "OrderID"; info[1] = "String"; break;
			case   38: info[0] = "OrderQty"; info[1] = "Qty"; break;
			case   39: info[0] = "OrdStatus"; info[1] = "char"; break;
			case   40: info[0] = "OrdType"; info[1] = "char"; break;
			case   41: info[0] = "OrigClOrdID"; info[1] = "String"; break;
			case   42: info[0] = "OrigTime"; info[1] = "UTCTimestamp"; break;
			case   43: info[0] = "PossDupFlag"; info[1] = "Boolean"; break;
			case   44: info[0] = "Price"; info[1] = "Price"; break;
			case   45: info[0] = "RefSeqNum"; info[1] = "int"; break;
			case   46: info[0] = "RelatdSym"; info[1] = "String"; break;
			case   47: info[0] = "Rule80A"; info[1] = "char"; break;
			case   48: info[0] = "SecurityID"; info[1] = "String"; break;
			case   49: info[0] = "SenderCompID"; info[1] = "String"; break;
			case   50: info[0] = "SenderSubID"; info[1] = "String"; break;
			case   51: info[0] = "SendingDate"; info[1] = "LocalMktDate"; break;
			case   52: info[0] = "SendingTime"; info[1] = "UTCTimestamp"; break;
			case   53: info[0] = "Shares"; info[1] = "Qty"; break;
			case   54: info[0] = "Side"; info[1] = "char"; break;
			case   55: info[0] = "Symbol"; info[1] = "String"; break;
			case   56: info[0] = "TargetCompID"; info[1] = "String"; break;
			case   57: info[0] = "TargetSubID"; info[1] = "String"; break;
			case   58: info[0] = "Text"; info[1] = "String"; break;
			case   59: info[0] = "TimeInForce"; info[1] = "char"; break;
			case   60: info[0] = "TransactTime"; info[1] = "UTCTimestamp"; break;
			case   61: info[0] = "Urgency"; info[1] = "char"; break;
			case   62: info[0] = "ValidUntilTime"; info[1] = "UTCTimestamp"; break;
			case   63: info[0] = "SettlmntTyp"; info[1] = "char"; break;
			case   64: info[0] = "FutSettDate"; info[1] = "LocalMktDate"; break;
			case   65: info[0] = "SymbolSfx"; info[1] = "String"; break;
			case   66: info[0] = "ListID"; info[1] = "String"; break;
			case   67: info[0] = "ListSeqNo"; info[1] = "int"; break;
			// Answers for both LISTNOORDS and TOTNOORDERS, since they share 68.
			case   68: info[0] = "TotNoOrders"; info[1] = "int"; break;
			case   69: info[0] = "ListExecInst"; info[1] = "String"; break;
			case   70: info[0] = "AllocID"; info[1] = "String"; break;
			case   71: info[0] = "AllocTransType"; info[1] = "char"; break;
			case   72: info[0] = "RefAllocID"; info[1] = "String"; break;
			case   73: info[0] = "NoOrders"; info[1] = "int"; break;
			case   74: info[0] = "AvgPrxPrecision"; info[1] = "int"; break;
			case   75: info[0] = "TradeDate"; info[1] = "LocalMktDate"; break;
			case   76: info[0] = "ExecBroker"; info[1] = "String"; break;
			case   77: info[0] = "OpenClose"; info[1] = "char"; break;
			case   78: info[0] = "NoAllocs"; info[1] = "int"; break;
			case   79: info[0] = "AllocAccount"; info[1] = "String"; break;
			case   80: info[0] = "AllocShares"; info[1] = "Qty"; break;
			case   81: info[0] = "ProcessCode"; info[1] = "char"; break;
			case   82: info[0] = "NoRpts"; info[1] = "int"; break;
			case   83: info[0] = "RptSeq"; info[1] = "int"; break;
			case   84: info[0] = "CxlQty"; info[1] = "Qty"; break;
			case   85: info[0] = "NoDlvyInst"; info[1] = "int"; break;
			case   86: info[0] = "DlvyInst"; info[1] = "String"; break;
			case   87: info[0] = "AllocStatus"; info[1] = "int"; break;
			case   88: info[0] = "AllocRejCode"; info[1] = "int"; break;
			case   89: info[0] = "Signature"; info[1] = "data"; break;
			case   90: info[0] = "SecureDataLen"; info[1] = "int"; break;
			case   91: info[0] = "SecureData"; info[1] = "data"; break;
			case   92: info[0] = "BrokerOfCredit"; info[1] = "String"; break;
			case   93: info[0] = "SignatureLength"; info[1] = "int"; break;
			case   94: info[0] = "EmailType"; info[1] = "char"; break;
			case   95: info[0] = "RawDataLength"; info[1] = "int"; break;
			case   96: info[0] = "RawData"; info[1] = "data"; break;
			case   97: info[0] = "PossResend"; info[1] = "Boolean"; break;
			case   98: info[0] = "EncryptMethod"; info[1] = "int"; break;
			case   99: info[0] = "StopPx"; info[1] = "Price"; break;
			case  100: info[0] = "ExDestination"; info[1] = "Exchange"; break;
			// The sequence jumps from 100 to 102 here, so 101 reaches the default branch.
			case  102: info[0] = "CxlRejReason"; info[1] = "int"; break;
			case  103: info[0] = "OrdRejReason"; info[1] = "int"; break;
			case  104: info[0] = "IOIQualifier"; info[1] = "char"; break;
			case  105: info[0] = "WaveNo"; info[1] = "String"; break;
			case  106: info[0] = "Issuer"; info[1] = "String"; break;
			case  107: info[0] = "SecurityDesc"; info[1] = "String"; break;
			case  108: info[0] = "HeartBtInt"; info[1] = "int"; break;
			case  109: info[0] = "ClientID"; info[1] = "String"; break;
			case  110: info[0] = "MinQty"; info[1] = "Qty"; break;
			case  111: info[0] = "MaxFloor"; info[1] = "Qty"; break;
			case  112: info[0] = "TestReqID"; info[1] = "String"; break;
			case  113: info[0] = "ReportToExch"; info[1] = "Boolean"; break;
			case  114: info[0] = "LocateReqd"; info[1] = "Boolean"; break;
			case  115: info[0] = "OnBehalfOfCompID"; info[1] = "String"; break;
			case  116: info[0] = "OnBehalfOfSubID"; info[1] = "String"; break;
			case  117: info[0] = "QuoteID"; info[1] = "String"; break;
			case  118: info[0] = "NetMoney"; info[1] = "Amt"; break;
			case  119: info[0] = "SettlCurrAmt"; info[1] = "Amt"; break;
			case  120: info[0] = "SettlCurrency"; info[1] = "Currency"; break;
			case  121: info[0] = "ForexReq"; info[1] = "Boolean"; break;
			case  122: info[0] = "OrigSendingTime"; info[1] = "UTCTimestamp"; break;
			case  123: info[0] = "GapFillFlag"; info[1] = "Boolean"; break;
			case  124: info[0] = "NoExecs"; info[1] = "int"; break;
			case  125: info[0] = "CxlType"; info[1] = "char"; break;
			case  126: info[0] = "ExpireTime"; info[1] = "UTCTimestamp"; break;
			case  127: info[0] = "DKReason"; info[1] = "char"; break;
			case  128: info[0] = "DeliverToCompID"; info[1] = "String"; break;
			case  129: info[0] = "DeliverToSubID"; info[1] = "String"; break;
			case  130: info[0] = "IOINaturalFlag"; info[1] = "Boolean"; break;
			case  131: info[0] = "QuoteReqID"; info[1] = "String"; break;
			case  132: info[0] = "BidPx"; info[1] = "Price"; break;
			case  133: info[0] = "OfferPx"; info[1] = "Price"; break;
			case  134: info[0] = "BidSize"; info[1] = "Qty"; break;
			case  135: info[0] = "OfferSize"; info[1] = "Qty"; break;
			case  136: info[0] = "NoMiscFees"; info[1] = "int"; break;
			case  137: info[0] = "MiscFeeAmt"; info[1] = "Amt"; break;
			case  138: info[0] = "MiscFeeCurr"; info[1] = "Currency"; break;
			case  139: info[0] = "MiscFeeType"; info[1] = "char"; break;
			case  140: info[0] = "PrevClosePx"; info[1] = "Price"; break;
			case  141: info[0] = "ResetSeqNumFlag"; info[1] = "Boolean"; break;
			case  142: info[0] = "SenderLocationID"; info[1] = "String"; break;
			case  143: info[0] = "TargetLocationID"; info[1] = "String"; break;
			case  144: info[0] = "OnBehalfOfLocationID"; info[1] = "String"; break;
			case  145: info[0] = "DeliverToLocationID"; info[1] = "String"; break;
			case  146: info[0] = "NoRelatedSym"; info[1] = "int"; break;
			case  147: info[0] = "Subject"; info[1] = "String"; break;
			case  148: info[0] = "Headline"; info[1] = "String"; break;
			case  149: info[0] = "URLLink"; info[1] = "String"; break;
			case  150: info[0] = "ExecType"; info[1] = "char"; break;
			case  151: info[0] = "LeavesQty"; info[1] = "Qty"; break;
			case  152: info[0] = "CashOrderQty"; info[1] = "Qty"; break;
			case  153: info[0] = "AllocAvgPx"; info[1] = "Price"; break;
			case  154: info[0] = "AllocNetMoney"; info[1] = "Amt"; break;
			case  155: info[0] = "SettlCurrFxRate"; info[1] = "float"; break;
			case  156: info[0] = "SettlCurrFxRateCalc"; info[1] = "char"; break;
			case  157: info[0] = "NumDaysInterest"; info[1] = "int"; break;
			case  158: info[0] = "AccruedInterestRate"; info[1] = "float"; break;
			case  159: info[0] = "AccruedInterestAmt"; info[1] = "Amt"; break;
			case  160: info[0] = "SettlInstMode"; info[1] = "char"; break;
			case  161: info[0] = "AllocText"; info[1] = "String"; break;
			case  162: info[0] = "SettlInstID"; info[1] = "String"; break;
			case  163: info[0] = "SettlInstTransType"; info[1] = "char"; break;
			case  164: info[0] = "EmailThreadID"; info[1] = "String"; break;
			case  165: info[0] = "SettlInstSource"; info[1] = "char"; break;
			case  166: info[0] = "SettlLocation"; info[1] = "String"; break;
			case  167: info[0] = "SecurityType"; info[1] = "String"; break;
			case  168: info[0] = "EffectiveTime"; info[1] = "UTCTimestamp"; break;
			case  169: info[0] = "StandInstDbType"; info[1] = "int"; break;
			case  170: info[0] = "StandInstDbName"; info[1] = "String"; break;
			case  171: info[0] = "StandInstDbID"; info[1] = "String"; break;
			case  172: info[0] = "SettlDeliveryType"; info[1] = "int"; break;
			case  173: info[0] = "SettlDepositoryCode"; info[1] = "String"; break;
			case  174: info[0] = "SettlBrkrCode"; info[1] = "String"; break;
			case  175: info[0] = "SettlInstCode"; info[1] = "String"; break;
			case  176: info[0] = "SecuritySettlAgentName"; info[1] = "String"; break;
			case  177: info[0] = "SecuritySettlAgentCode"; info[1] = "String"; break;
			case  178: info[0] = "SecuritySettlAgentAcctNum"; info[1] = "String"; break;
			case  179: info[0] = "SecuritySettlAgentAcctName"; info[1] = "String"; break;
			case  180: info[0] = "SecuritySettlAgentContactName"; info[1] = "String"; break;
			case  181: info[0] = "SecuritySettlAgentContactPhone"; info[1] = "String"; break;
			case  182: info[0] = "CashSettlAgentName"; info[1] = "String"; break;
			case  183: info[0] = "CashSettlAgentCode"; info[1] = "String"; break;
			case  184: info[0] = "CashSettlAgentAcctNum"; info[1] = "String"; break;
			case  185: info[0] = "CashSettlAgentAcctName"; info[1] = "String"; break;
			case  186: info[0] = "CashSettlAgentContactName"; info[1] = "String"; break;
			case  187: info[0] = "CashSettlAgentContactPhone"; info[1] = "String"; break;
			case  188: info[0] = "BidSpotRate"; info[1] = "Price"; break;
			case  189: info[0] = "BidForwardPoints"; info[1] = "PriceOffset"; break;
			case  190: info[0] = "OfferSpotRate"; info[1] = "Price"; break;
			case  191: info[0] = "OfferForwardPoints"; info[1] = "PriceOffset"; break;
			case  192: info[0] = "OrderQty2"; info[1] = "Qty"; break;
			case  193: info[0] = "FutSettDate2"; info[1] = "LocalMktDate"; break;
			case  194: info[0] = "LastSpotRate"; info[1] = "Price"; break;
			case  195: info[0] = "LastForwardPoints"; info[1] = "PriceOffset"; break;
			case  196: info[0] = "AllocLinkID"; info[1] = "String"; break;
			case  197: info[0] = "AllocLinkType"; info[1] = "int"; break;
			case  198: info[0] = "SecondaryOrderID"; info[1] = "String"; break;
			case  199: info[0] = "NoIOIQualifiers"; info[1] = "int"; break;
			case  200: info[0] = "MaturityMonthYear"; info[1] = "month-year"; break;
			case  201: info[0] = "PutOrCall"; info[1] = "int"; break;
			case  202: info[0] = "StrikePrice"; info[1] = "Price"; break;
			case  203: info[0] = "CoveredOrUncovered"; info[1] = "int"; break;
			case  204: info[0] = "CustomerOrFirm"; info[1] = "int"; break;
			case  205: info[0] = "MaturityDay"; info[1] = "day-of-month"; break;
			case  206: info[0] = "OptAttribute"; info[1] = "char"; break;
			case  207: info[0] = "SecurityExchange"; info[1] = "Exchange"; break;
			case  208: info[0] = "NotifyBrokerOfCredit"; info[1] = "Boolean"; break;
			case  209: info[0] = "AllocHandlInst"; info[1] = "int"; break;
			case  210: info[0] = "MaxShow"; info[1] = "Qty"; break;
			case  211: info[0] = "PegDifference"; info[1] = "PriceOffset"; break;
			case  212: info[0] = "XmlDataLen"; info[1] = "int"; break;
			case  213: info[0] = "XmlData"; info[1] = "data"; break;
			case  214: info[0] = "SettlInstRefID"; info[1] = "String"; break;
			case  215: info[0] = "NoRoutingIDs"; info[1] = "int"; break;
			case  216: info[0] = "RoutingType"; info[1] = "int"; break;
			case  217: info[0] = "RoutingID"; info[1] = "String"; break;
			case  218: info[0] = "SpreadToBenchmark"; info[1] = "PriceOffset"; break;
			case  219: info[0] = "Benchmark"; info[1] = "char"; break;
			case  220: info[0] = "BenchmarkCurveCurrency"; info[1] = "Currency"; break;
			case  221: info[0] = "BenchmarkCurveName"; info[1] = "String"; break;
			case  222: info[0] = "BenchmarkCurvePoint"; info[1] = "String"; break;
			case  223: info[0] = "CouponRate"; info[1] = "float"; break;
			case  224: info[0] = "CouponPaymentDate"; info[1] = "UTCDate"; break;
			case  225: info[0] = "IssueDate"; info[1] = "UTCDate"; break;
			case  226: info[0] = "RepurchaseTerm"; info[1] = "int"; break;
			case  227: info[0] = "RepurchaseRate"; info[1] = "float"; break;
			case  228: info[0] = "Factor"; info[1] = "float"; break;
			case  229: info[0] = "TradeOriginationDate"; info[1] = "UTCDate"; break;
			// No case exists for 230, so valueOf(230).getName() returns "<UNKNOWN>".
			case  231: info[0] = "ContractMultiplier"; info[1] = "float"; break;
			case  232: info[0] = "NoStipulations"; info[1] = "int"; break;
			case  233: info[0] = "StipulationType"; info[1] = "String"; break;
			case  234: info[0] = "StipulationValue"; info[1] = "String"; break;
			case  235: info[0] = "YieldType"; info[1] = "String"; break;
			// Last case before 262; numbers 237 to 261, including TOTALTAKEDOWN through
			// CREDITRATING, fall to the default branch.
			case  236: info[0] = "Yield"; info[1] = "Percentage"; break;
			case  262: info[0] = "MDReqID"; info[1] = "String"; break;
			case  263: info[0] = "SubscriptionRequestType"; info[1] = "char"; break;
			case  264: info[0] = "MarketDepth"; info[1] = "int"; break;
			case  265: info[0] = "MDUpdateType"; info[1] = "int"; break;
			case  266: info[0] = "AggregatedBook"; info[1] = "Boolean"; break;
			case  267: info[0] = "NoMDEntryTypes"; info[1] = "int"; break;
			case  268: info[0] = "NoMDEntries"; info[1] = "int"; break;
			case  269: info[0] = "MDEntryType"; info[1] = "char"; break;
			case  270: info[0] = "MDEntryPx"; info[1] = "Price"; break;
			case  271: info[0] = "MDEntrySize"; info[1] = "Qty"; break;
			case  272: info[0] = "MDEntryDate"; info[1] = "UTCDate"; break;
			case  273: info[0] = "MDEntryTime"; info[1] = "UTCTimeOnly"; break;
			case  274: info[0] = "TickDirection"; info[1] = "char"; break;
			case  275: info[0] = "MDMkt"; info[1] = "Exchange"; break;
			case  276: info[0] = "QuoteCondition"; info[1] = "MultipleValueString"; break;
			case  277: info[0] = "TradeCondition"; info[1] = "MultipleValueString"; break;
			case  278: info[0] = "MDEntryID"; info[1] = "String"; break;
			case  279: info[0] = "MDUpdateAction"; info[1] = "char"; break;
			case  280: info[0] = "MDEntryRefID"; info[1] = "String"; break;
			case  281: info[0] = "MDReqRejReason"; info[1] = "char"; break;
			case  282: info[0] = "MDEntryOriginator"; info[1] = "String"; break;
			case  283: info[0] = "LocationID"; info[1] = "String"; break;
			case  284: info[0] = "DeskID"; info[1] = "String"; break;
			case  285: info[0] = "DeleteReason"; info[1] = "char"; break;
			case  286: info[0] = "OpenCloseSettleFlag"; info[1] = "char"; break;
			case  287: info[0] = "SellerDays"; info[1] = "int"; break;
			case  288: info[0] = "MDEntryBuyer"; info[1] = "String"; break;
			case  289: info[0] = "MDEntrySeller"; info[1] = "String"; break;
			case  290: info[0] = "MDEntryPositionNo"; info[1] = "int"; break;
			case  291: info[0] = "FinancialStatus"; info[1] = "char"; break;
			case  292: info[0] = "CorporateAction"; info[1] = "char"; break;
			case  293: info[0] = "DefBidSize"; info[1] = "Qty"; break;
			case  294: info[0] = "DefOfferSize"; info[1] = "Qty"; break;
			case  295: info[0] = "NoQuoteEntries"; info[1] = "int"; break;
			case  296: info[0] = "NoQuoteSets"; info[1] = "int"; break;
			case  297: info[0] = "QuoteStatus"; info[1] = "int"; break;
			case  298: info[0] = "QuoteCancelType"; info[1] = "int"; break;
			case  299: info[0] = "QuoteEntryID"; info[1] = "String"; break;
			case  300: info[0] = "QuoteRejectReason"; info[1] = "int"; break;
			case  301: info[0] = "QuoteResponseLevel"; info[1] = "int"; break;
			case  302: info[0] = "QuoteSetID"; info[1] = "String"; break;
			case  303: info[0] = "QuoteRequestType"; info[1] = "int"; break;
			case  304: info[0] = "TotQuoteEntries"; info[1] = "int"; break;
			case  305: info[0] = "UnderlyingIDSource"; info[1] = "String"; break;
			case  306: info[0] = "UnderlyingIssuer"; info[1] = "String"; break;
			case  307: info[0] = "UnderlyingSecurityDesc"; info[1] = "String"; break;
			case  308: info[0] = "UnderlyingSecurityExchange"; info[1] = "Exchange"; break;
			case  309: info[0] = "UnderlyingSecurityID"; info[1] = "String"; break;
			case  310: info[0] = "UnderlyingSecurityType"; info[1] = "String"; break;
			case  311: info[0] = "UnderlyingSymbol"; info[1] = "String"; break;
			case  312: info[0] = "UnderlyingSymbolSfx"; info[1] = "String"; break;
			case  313: info[0] = "UnderlyingMaturityMonthYear"; info[1] = "month-year"; break;
			case  314: info[0] = "UnderlyingMaturityDay"; info[1] = "day-of-month"; break;
			case  315: info[0] = "UnderlyingPutOrCall"; info[1] = "int"; break;
			case  316: info[0] = "UnderlyingStrikePrice"; info[1] = "Price"; break;
			case  317: info[0] = "UnderlyingOptAttribute"; info[1] = "char"; break;
			case  318: info[0] = "UnderlyingCurrency"; info[1] = "Currency"; break;
			case  319: info[0] = "RatioQty"; info[1] = "float"; break;
			case  320: info[0] = "SecurityReqID"; info[1] = "String"; break;
			case  321: info[0] = "SecurityRequestType"; info[1] = "int"; break;
			case  322: info[0] = "SecurityResponseID"; info[1] = "String"; break;
			case  323: info[0] = "SecurityResponseType"; info[1] = "int"; break;
			case  324: info[0] = "SecurityStatusReqID"; info[1] = "String"; break;
			case  325: info[0] = "UnsolicitedIndicator"; info[1] = "Boolean"; break;
			case  326: info[0] = "SecurityTradingStatus"; info[1] = "int"; break;
			case  327: info[0] = "HaltReason"; info[1] = "char"; break;
			case  328: info[0] = "InViewOfCommon"; info[1] = "Boolean"; break;
			case  329: info[0] = "DueToRelated"; info[1] = "Boolean"; break;
			case  330: info[0] = "BuyVolume"; info[1] = "Qty"; break;
			case  331: info[0] = "SellVolume"; info[1] = "Qty"; break;
			case  332: info[0] = "HighPx"; info[1] = "Price"; break;
			case  333: info[0] = "LowPx"; info[1] = "Price"; break;
			case  334: info[0] = "Adjustment"; info[1] = "int"; break;
			case  335: info[0] = "TradSesReqID"; info[1] = "String"; break;
			case  336: info[0] = "TradingSessionID"; info[1] = "String"; break;
			case  337: info[0] = "ContraTrader"; info[1] = "String"; break;
			case  338: info[0] = "TradSesMethod"; info[1] = "int"; break;
			case  339: info[0] = "TradSesMode"; info[1] = "int"; break;
			case  340: info[0] = "TradSesStatus"; info[1] = "int"; break;
			case  341: info[0] = "TradSesStartTime"; info[1] = "UTCTimestamp"; break;
			case  342: info[0] = "TradSesOpenTime"; info[1] = "UTCTimestamp"; break;
			case  343: info[0] = "TradSesPreCloseTime"; info[1] = "UTCTimestamp"; break;
			case  344: info[0] = "TradSesCloseTime"; info[1] = "UTCTimestamp"; break;
			case  345: info[0] = "TradSesEndTime"; info[1] = "UTCTimestamp"; break;
			case  346: info[0] = "NumberOfOrders"; info[1] = "int"; break;
			case  347: info[0] = "MessageEncoding"; info[1] = "String"; break;
			case  348: info[0] = "EncodedIssuerLen"; info[1] = "int"; break;
			case  349: info[0] = "EncodedIssuer"; info[1] = "data"; break;
			case  350: info[0] = "EncodedSecurityDescLen"; info[1] = "int"; break;
			case  351: info[0] = "EncodedSecurityDesc"; info[1] = "data"; break;
			case  352: info[0] = "EncodedListExecInstLen"; info[1] = "int"; break;
			case  353: info[0] = "EncodedListExecInst"; info[1] = "data"; break;
			case  354: info[0] = "EncodedTextLen"; info[1] = "int"; break;
			case  355: info[0] = "EncodedText"; info[1] = "data"; break;
			case  356: info[0] = "EncodedSubjectLen"; info[1] = "int"; break;
			case  357: info[0] = "EncodedSubject"; info[1] = "data"; break;
			case  358: info[0] = "EncodedHeadlineLen"; info[1] = "int"; break;
			case  359: info[0] = "EncodedHeadline"; info[1] = "data"; break;
			case  360: info[0] = "EncodedAllocTextLen"; info[1] = "int"; break;
			case  361: info[0] = "EncodedAllocText"; info[1] = "data"; break;
			case  362: info[0] = "EncodedUnderlyingIssuerLen"; info[1] = "int"; break;
			case  363: info[0] = "EncodedUnderlyingIssuer"; info[1] = "data"; break;
			case  364: info[0] = "EncodedUnderlyingSecurityDescLen"; info[1] = "int"; break;
			case  365: info[0] = "EncodedUnderlyingSecurityDesc"; info[1] = "data"; break;
			case  366: info[0] = "AllocPrice"; info[1] = "Price"; break;
			case  367: info[0] = "QuoteSetValidUntilTime"; info[1] = "UTCTimestamp"; break;
			case  368: info[0] = "QuoteEntryRejectReason"; info[1] = "int"; break;
			case  369: info[0] = "LastMsgSeqNumProcessed"; info[1] = "int"; break;
			case  370: info[0] = "OnBehalfOfSendingTime"; info[1] = "UTCTimestamp"; break;
			case  371: info[0] = "RefTagID"; info[1] = "int"; break;
			case  372: info[0] = "RefMsgType"; info[1] = "String"; break;
			case  373: info[0] = "SessionRejectReason"; info[1] = "int"; break;
			case  374: info[0] = "BidRequestTransType"; info[1] = "char"; break;
			case  375: info[0] = "ContraBroker"; info[1] = "String"; break;
			case  376: info[0] = "ComplianceID"; info[1] = "String"; break;
			case  377: info[0] = "SolicitedFlag"; info[1] = "Boolean"; break;
			case  378: info[0] = "ExecRestatementReason"; info[1] = "int"; break;
			case  379: info[0] = "BusinessRejectRefID"; info[1] = "String"; break;
			case  380: info[0] = "BusinessRejectReason"; info[1] = "int"; break;
			case  381: info[0] = "GrossTradeAmt"; info[1] = "Amt"; break;
			case  382: info[0] = "NoContraBrokers"; info[1] = "int"; break;
			case  383: info[0] = "MaxMessageSize"; info[1] = "int"; break;
			case  384: info[0] = "NoMsgTypes"; info[1] = "int"; break;
			case  385: info[0] = "MsgDirection"; info[1] = "char"; break;
			case  386: info[0] = "NoTradingSessions"; info[1] = "int"; break;
			case  387: info[0] = "TotalVolumeTraded"; info[1] = "Qty"; break;
			case  388: info[0] = "DiscretionInst"; info[1] = "char"; break;
			case  389: info[0] = "DiscretionOffset"; info[1] = "PriceOffset"; break;
			case  390: info[0] = "BidID"; info[1] = "String"; break;
			case  391: info[0] = "ClientBidID"; info[1] = "String"; break;
			case  392: info[0] = "ListName"; info[1] = "String"; break;
			case  393: info[0] = "TotalNumSecurities"; info[1] = "int"; break;
			case  394: info[0] = "BidType"; info[1] = "int"; break;
			case  395: info[0] = "NumTickets"; info[1] = "int"; break;
			case  396: info[0] = "SideValue1"; info[1] = "Amt"; break;
			case  397: info[0] = "SideValue2"; info[1] = "Amt"; break;
			case  398: info[0] = "NoBidDescriptors"; info[1] = "int"; break;
			case  399: info[0] = "BidDescriptorType"; info[1] = "int"; break;
			case  400: info[0] = "BidDescriptor"; info[1] = "String"; break;
			case  401: info[0] = "SideValueInd"; info[1] = "int"; break;
			case  402: info[0] = "LiquidityPctLow"; info[1] = "float"; break;
			case  403: info[0] = "LiquidityPctHigh"; info[1] = "float"; break;
			case  404: info[0] = "LiquidityValue"; info[1] = "Amt"; break;
			case  405: info[0] = "EFPTrackingError"; info[1] = "float"; break;
			case  406: info[0] = "FairValue"; info[1] = "Amt"; break;
			case  407: info[0] = "OutsideIndexPct"; info[1] = "float"; break;
			case  408: info[0] = "ValueOfFutures"; info[1] = "Amt"; break;
			case  409: info[0] = "LiquidityIndType"; info[1] = "int"; break;
			case  410: info[0] = "WtAverageLiquidity"; info[1] = "float"; break;
			case  411: info[0] = "ExchangeForPhysical"; info[1] = "Boolean"; break;
			case  412: info[0] = "OutMainCntryUIndex"; info[1] = "Amt"; break;
			case  413: info[0] = "CrossPercent"; info[1] = "float"; break;
			case  414: info[0] = "ProgRptReqs"; info[1] = "int"; break;
			case  415: info[0] = "ProgPeriodInterval"; info[1] = "int"; break;
			case  416: info[0] = "IncTaxInd"; info[1] = "int"; break;
			case  417: info[0] = "NumBidders"; info[1] = "int"; break;
			case  418: info[0] = "TradeType"; info[1] = "char"; break;
			case  419: info[0] = "BasisPxType"; info[1] = "char"; break;
			case  420: info[0] = "NoBidComponents"; info[1] = "int"; break;
			case  421: info[0] = "Country"; info[1] = "String"; break;
			case  422: info[0] = "TotNoStrikes"; info[1] = "int"; break;
			case  423: info[0] = "PriceType"; info[1] = "int"; break;
			case  424: info[0] = "DayOrderQty"; info[1] = "Qty"; break;
			case  425: info[0] = "DayCumQty"; info[1] = "Qty"; break;
			case  426: info[0] = "DayAvgPx"; info[1] = "Price"; break;
			case  427: info[0] = "GTBookingInst"; info[1] = "int"; break;
			case  428: info[0] = "NoStrikes"; info[1] = "int"; break;
			case  429: info[0] = "ListStatusType"; info[1] = "int"; break;
			case  430: info[0] = "NetGrossInd"; info[1] = "int"; break;
			case  431: info[0] = "ListOrderStatus"; info[1] = "int"; break;
			case  432: info[0] = "ExpireDate"; info[1] = "LocalMktDate"; break;
			case  433: info[0] = "ListExecInstType"; info[1] = "char"; break;
			case  434: info[0] = "CxlRejResponseTo"; info[1] = "char"; break;
			case  435: info[0] = "UnderlyingCouponRate"; info[1] = "float"; break;
			case  436: info[0] = "UnderlyingContractMultiplier"; info[1] = "float"; break;
			case  437: info[0] = "ContraTradeQty"; info[1] = "Qty"; break;
			case  438: info[0] = "ContraTradeTime"; info[1] = "UTCTimestamp"; break;
			case  439: info[0] = "ClearingFirm"; info[1] = "String"; break;
			case  440: info[0] = "ClearingAccount"; info[1] = "String"; break;
			case  441: info[0] = "LiquidityNumSecurities"; info[1] = "int"; break;
			// Last case of the unbroken run that began at 262; from here on only the scattered
			// numbers listed below are recognised.
			case  442: info[0] = "MultiLegReportingType"; info[1] = "char"; break;
			case  537: info[0] = "QuoteType"; info[1] = "int"; break;
			case  555: info[0] = "NoLegs"; info[1] = "int"; break;
			case  581: info[0] = "AccountType"; info[1] = "int"; break;
			// Type label for 582 is the text "CustOrderCapacity", identical to the name.
			case  582: info[0] = "CustOrderCapacity"; info[1] = "CustOrderCapacity"; break;
			case  625: info[0] = "TradingSessionSubID"; info[1] = "String"; break;
			case  631: info[0] = "MidPx"; info[1] = "Price"; break;
			case  632: info[0] = "BidYield"; info[1] = "Percentage"; break;
			case  633: info[0] = "MidYield"; info[1] = "Percentage"; break;
			case  634: info[0] = "OfferYield"; info[1] = "Percentage"; break;
			case  642: info[0] = "BidForwardPoints2"; info[1] = "PriceOffset"; break;
			case  643: info[0] = "OfferForwardPoints2"; info[1] = "PriceOffset"; break;
			case  644: info[0] = "RFQReqID"; info[1] = "String"; break;
			case  645: info[0] = "MktBidPx"; info[1] = "Price"; break;
			case  646: info[0] = "MktOfferPx"; info[1] = "Price"; break;
			case  647: info[0] = "MinBidSize"; info[1] = "Qty"; break;
			case  648: info[0] = "MinOfferSize"; info[1] = "Qty"; break;
			case  650: info[0] = "LegalConfirm"; info[1] = "Boolean"; break;
			case  656: info[0] = "SettlCurrBidFxRate"; info[1] = "float"; break;
			case  657: info[0] = "SettlCurrOfferFxRate"; info[1] = "float"; break;
			case  658: info[0] = "QuoteRequestRejectReason"; info[1] = "int"; break;
			case  664: info[0] = "ConfirmID"; info[1] = "String"; break;
			case  665: info[0] = "ConfirmStatus"; info[1] = "int"; break;
			case  666: info[0] = "ConfirmTransType"; info[1] = "int"; break;
			case  772: info[0] = "ConfirmRefID"; info[1] = "String"; break;
			case  773: info[0] = "ConfirmType"; info[1] = "int"; break;
			case  774: info[0] = "ConfirmRejReason"; info[1] = "int"; break;
			case  793: info[0] = "SecondaryAllocID"; info[1] = "String"; break;
			case  796: info[0] = "AllocCancReplaceReason"; info[1] = "int"; break;
			case  797: info[0] = "CopyMsgIndicator"; info[1] = "Boolean"; break;
			case  808: info[0] = "AllocIntermedReqType"; info[1] = "int"; break;
			case  857: info[0] = "AllocNoOrdersType"; info[1] = "int"; break;
			case  859: info[0] = "ConfirmReqID"; info[1] = "String"; break;
			case  923: info[0] = "UserRequestID"; info[1] = "String"; break;
			case  924: info[0] = "UserRequestType"; info[1] = "String"; break;
			case  926: info[0] = "UserStatus"; info[1] = "String"; break;
			case  927: info[0] = "UserStatusText"; info[1] = "String"; break;
			// Highest number with a case; larger values, including those up to 999 in the cache,
			// fall to the default branch.
			case  940: info[0] = "AffirmStatus"; info[1] = "int"; break;
			// Reached for tag 0, negative numbers, numbers of 1000 or more, and any number without
			// a case. Only slots 0 and 1 are set to "<UNKNOWN>"; slot 2 stays "", so getComments
			// returns an empty string rather than a marker.
			default:  info[0] = "<UNKNOWN>"; info[1] = "<UNKNOWN>";
		}
		// The returned array is new on each call, so a caller may change it without affecting
		// later lookups.
		return info;
	}

	/**
	 * Each getter runs the full getInfo lookup and allocates a new array, so reading name, type
	 * and comments for one tag performs three lookups. For example Tag.MSGTYPE.getName() returns
	 * "MsgType".
	 */
	public  String getName() { return getInfo()[0]; }
	/**
	 * Returns slot 1 of getInfo, the type label text, or "<UNKNOWN>" for numbers without a case.
	 */
	public  String getTypeDescription() { return getInfo()[1]; }
	/**
	 * Returns slot 2 of getInfo, which holds text only for tags 1 through 10 and is "" for every
	 * other number.
	 */
	public  String getComments() { return getInfo()[2]; }

	/**
	 * Prints the number, not the name: Tag.MSGTYPE.toString() returns "35", while getName()
	 * returns "MsgType". Negative numbers print with their sign.
	 */
	public String toString() {
		return String.valueOf(value);
	}

}

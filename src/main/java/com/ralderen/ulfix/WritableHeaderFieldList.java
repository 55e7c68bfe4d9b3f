/*
 * Writable field list that also exposes header values a session reads and rewrites: message type,
 * possible-duplicate flag, sequence number and XML data. Boxed return types let an unset value
 * come back as null.
 */
package com.ralderen.ulfix;

public interface WritableHeaderFieldList extends WritableFieldList {

   public String getMsgType();
   
   public void setMsgType(String msgType);
   
   public Boolean getPossDupFlag();
   
   public void setPossDupFlag(Boolean possDupFlag);
   
   public Integer getMsgSeqNum();
   
   public void setMsgSeqNum(Integer msgSeqNum);
   
   public String getXmlData();
   
   public void setXmlData(String xmlData);
}

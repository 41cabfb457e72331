/*
 * Pairs a customer's pre-sale message with the merchant's reply, each held in its own static
 * nested class. Both nested types take all their fields in the constructor and also allow later
 * changes through setters. Either part stays null on the outer object until its setter is called.
 */
package com.jaldefen.model;

/**售前留言
 * 
 *
 */
public class AdvisoryMessage {
    private  ReciveMessage reciveMessage;
	private  LeaveMessage leaveMessage;

	public ReciveMessage getReciveMessage() {
		return reciveMessage;
	}

	public void setReciveMessage(ReciveMessage reciveMessage) {
		this.reciveMessage = reciveMessage;
	}

	public LeaveMessage getLeaveMessage() {
		return leaveMessage;
	}

	public void setLeaveMessage(LeaveMessage leaveMessage) {
		this.leaveMessage = leaveMessage;
	}

	/**顾客留言配置信息不包括头像使用默认方式
	 * 
	 *
	 */
	public static class LeaveMessage {
		
		private String leaveContent; //用户留言内容
		private String leaveDate;//留言日期
		private String userName;//留言用户名
		
		/**
		 * All three arguments are Strings, so the order content, date, userName must be kept at
		 * call sites; swapping them is not caught by the compiler.
		 */
		public LeaveMessage(String leaveContent,String leaveDate,String userName) {
			this.leaveContent=leaveContent;
			this.leaveDate=leaveDate;
			this.userName=userName;
		}
		
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getLeaveContent() {
			return leaveContent;
		}
		public void setLeaveContent(String leaveContent) {
			this.leaveContent = leaveContent;
		}
		public String getLeaveDate() {
			return leaveDate;
		}
		public void setLeaveDate(String leaveDate) {
			this.leaveDate = leaveDate;
		}
	}

	/**商家回复配置信息不包括头像使用默认方式
	 * 
	 *
	 */
	public static class ReciveMessage {
		
		private String reciveContent; //商家回复内容
		private String reciveDate; //回复日期
		
		/**
		 * Arguments are content first, then date; both are Strings, so the order is not checked by
		 * the compiler.
		 */
		public ReciveMessage(String reciveContent,String reciveDate) {
			this.reciveContent=reciveContent;
			this.reciveDate=reciveDate;
		}
		public String getReciveContent() {
			return reciveContent;
		}
		public void setReciveContent(String reciveContent) {
			this.reciveContent = reciveContent;
		}
		public String getReciveDate() {
			return reciveDate;
		}
		public void setReciveDate(String reciveDate) {
			this.reciveDate = reciveDate;
		}
	}

}

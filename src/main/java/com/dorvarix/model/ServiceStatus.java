/*
 * Holds a service status: identifiers, a label and code, whether the service is alive and the call
 * succeeded, and when to check next. RequestClient.fetchServiceStatus fills it by parsing the
 * server's XML response.
 */
package com.dorvarix.model;

public class ServiceStatus {

	private String statusId;
	private String serviceId;
	/**
	 * The next check date stays the raw string from the response; nothing here parses it into a
	 * date.
	 */
	private String nextCheckDate;
	private String label;
	private String code;
	private boolean alive;
	private boolean success;

	public String getCode() {
		return code;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getLabel() {
		return label;
	}

	public String getNextCheckDate() {
		return nextCheckDate;
	}

	public String getStatusId() {
		return statusId;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNextCheckDate(String nextCheckDate) {
		this.nextCheckDate = nextCheckDate;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	@Override
	public String toString() {
		// Prints serviceId under "id" and statusId under "statId", so log readers should map those
		// labels back to the fields.
		return "ServiceStatus [success=" + success + ", id=" + serviceId
				+ ", statId=" + statusId + ", isAlive=" + alive
				+ ", nextStausCheckingDate=" + nextCheckDate + ", code=" + code
				+ ", label=" + label + "]";
	}

}

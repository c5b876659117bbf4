package com.af.v4.system.common.payment.dto;

/**
 * <p>
 * Description:下载对账文件响应
 * </p>
 */
public class DownloadReconciliationFileResponse extends BaseResponse {
}

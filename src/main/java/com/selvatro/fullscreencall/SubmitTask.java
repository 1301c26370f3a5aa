/*
 * Runs submitErrorNumbers over the shared static queue and clears running; only when no stop was
 * requested does it report completion and stop the service.
 */
package com.selvatro.fullscreencall;

/**
 * UpdateErrorService's run: submits the shared queue, which later starts add to while it goes on,
 * then ends the run. A run stopped by a lost network leaves the service and its queue in place,
 * so that Continue1Activity can continue it.
 */
class SubmitTask implements Runnable {
	private UpdateErrorService service;

	SubmitTask(UpdateErrorService service) {
		this.service = service;
	}

	public void run() {
		service.submitErrorNumbers(service, UpdateErrorService.queue);
		// Cleared whichever way the run ended, before the stop check.
		UpdateErrorService.running = false;
		if (!UpdateErrorService.stopRequested) {
			service.showNotification("错误号码数据提交完成", "感谢您的反馈", false);
			service.handler.sendMessage(service.handler.obtainMessage(0, "错误号码数据提交完成"));
			service.stopSelf();
		}
	}
}

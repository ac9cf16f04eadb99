/*
 * Chain of error handlers: handle runs this handler's process and then passes the same message and
 * cause on to the next handler, so every handler in the chain sees every error, in the order they
 * were linked.
 */
package com.mirarex.unlimited.vpn.unblock.websites.util;

public abstract class ExceptionHandler {
	private ExceptionHandler next = null;

	/**
	 * Appends to the end of the chain and returns this head, so calls can be chained:
	 * a.setNext(b).setNext(c) builds a, then b, then c.
	 */
	public ExceptionHandler setNext(ExceptionHandler next) {
		if(this.next == null)
			this.next = next;
		else { // Добавляем в конец цепочки
			ExceptionHandler eh = this.next;

			while (eh.next != null)
				eh = eh.next;

			eh.next = next;
		}

		return this;
	}

	public void handle(String message, Throwable cause) {
		process(message, cause);

		if(next != null)
			next.handle(message, cause);
	}

	protected abstract void process(String message, Throwable cause);
}

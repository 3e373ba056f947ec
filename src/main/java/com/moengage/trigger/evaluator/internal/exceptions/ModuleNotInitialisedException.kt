package com.moengage.trigger.evaluator.internal.exceptions

/**
 * This exception occurs when an evaluation is trigged from a module which has not been
 * enabled or added as campaign module.
 */
internal class ModuleNotInitialisedException : Exception {
    /**
     * The no-argument form supplies a default message, so callers need not describe the failure
     * themselves.
     */
    constructor() : super("Module not added or initialised for evaluation")
    constructor(detailMessage: String?) : super(detailMessage)
    constructor(throwable: Throwable?) : super(throwable)
    constructor(detailMessage: String?, throwable: Throwable?) : super(
        detailMessage,
        throwable
    )
}

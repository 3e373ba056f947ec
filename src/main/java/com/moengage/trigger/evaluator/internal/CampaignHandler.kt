package com.moengage.trigger.evaluator.internal

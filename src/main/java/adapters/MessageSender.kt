/*
 * Sends one message, with an optional Invoker to receive the reply.
 */
package adapters

import support.Invoker

interface MessageSender {
    fun send(message: Any?, reply: Invoker?)
}

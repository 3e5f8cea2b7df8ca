package com.rensalix.baai.event;

/**
 * Posted after a notice list is read, so the unread counts shown elsewhere are fetched again.
 */
public class CLearUnreadEvent {
}

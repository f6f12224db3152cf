package logging

import app.reta.EventLoggerSync
import app.reta.PendingEventLogger
import model.RetaEvent

/** A RETA destination that stores events and sends them in batches (NetworkLogger). */
interface ClickHandler : EventLoggerSync<RetaEvent>, PendingEventLogger

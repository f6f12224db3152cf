package tvapp

import functions.Producer

/** Where the graph gets its sign-in client: [factory] builds a new one each time it is asked (TaskDispatcher kind 11). */
class AuthClientSource(val factory: Producer)

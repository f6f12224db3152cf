package com.symerex.client.rest.data

/** One operator of the VID operator list: the sign-in screens name it Operator. */
typealias Operator = OperatorList.Operator

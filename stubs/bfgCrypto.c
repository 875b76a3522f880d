/* Stand-in for the publisher SDK's native library bfgCrypto: StartActivity only loads it, and calls none of it. */

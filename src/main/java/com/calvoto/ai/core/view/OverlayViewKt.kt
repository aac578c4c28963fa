package com.calvoto.ai.core.view

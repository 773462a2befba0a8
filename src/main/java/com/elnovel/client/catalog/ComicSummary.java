package com.elnovel.client.catalog; public class ComicSummary {}

<?xml version="1.0" encoding="utf-8"?>
<rss version="2.0">
  <channel>
    <title>National News Audio</title>
    <item>
      <title>National-1925-1935-17 Dec 2026</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/national-1925" type="audio/mpeg" />
    </item>
    <item>
      <title>Morning Bulletin-17 Dec 2026</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/morning" type="audio/mpeg" />
    </item>
    <item>
      <title>Malayalam News Special</title>
      <author>Malayalam</author>
      <enclosure url="http://audio.newsonair.stub/stream/special" type="audio/mpeg" />
    </item>
    <item>
      <title>National-0900-0910-17 Dec 2026</title>
      <author>Hindi</author>
      <enclosure url="http://audio.newsonair.stub/stream/hindi-0900" type="audio/mpeg" />
    </item>
    <item>
      <title>Headlines-17 Dec 2026</title>
      <author>English</author>
      <enclosure url="http://audio.newsonair.stub/stream/english" type="audio/mpeg" />
    </item>
  </channel>
</rss>
